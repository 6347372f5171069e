/*
 * Read-only side of the tenant code; TenantCodeAware is the matching write side.
 */
package com.aliyun.dataq.model;

public interface TenantCodeCapable {

    String getTenantCode();
}
