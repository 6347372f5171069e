package com.alibaba.cosmo.remote.httpclient;

/**
 * HTTP request methods; POST, PUT and PATCH carry a body.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS, TRACE;

    /**
     * Matches the methods createRequest builds as entity-enclosing request classes.
     */
    public boolean isEntityEnclosing() {
        return this == POST || this == PUT || this == PATCH;
    }
}
