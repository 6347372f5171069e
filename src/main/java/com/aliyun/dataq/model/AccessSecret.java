/*
 * Read-only pair of an access id and its matching access key.
 */
package com.aliyun.dataq.model;

public interface AccessSecret {

    String getAccessId();

    String getAccessKey();
}
