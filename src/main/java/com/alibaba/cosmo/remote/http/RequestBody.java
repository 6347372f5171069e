package com.alibaba.cosmo.remote.http;

/**
 * Post请求提交方式
 */
public enum RequestBody {
    /**
     * Auto
     */
    AUTO,
    /**
     * Http Post Body as form
     */
    FORM,
    /**
     * Http Post Body as JSON
     */
    JSON
}
