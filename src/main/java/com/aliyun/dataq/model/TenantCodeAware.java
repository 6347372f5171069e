/*
 * Write-only side of the tenant code; TenantCodeCapable is the matching read side.
 */
package com.aliyun.dataq.model;

/**
 * 请求参数接口， 用于自动填充租户代码
 */
public interface TenantCodeAware {

    void setTenantCode(String tenantCode);
}
