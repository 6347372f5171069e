/*
 * Deprecated subclass kept in this package; it only passes the HttpClient on to the extensions
 * facade of the same name.
 */
package com.alibaba.cosmo.remote.httpclient;

import org.apache.http.client.HttpClient;

/**
 * 签名Client
 */
@Deprecated
public class DtboostSignedHttpClientFacade
        extends com.alibaba.cosmo.remote.extensions.DtboostSignedHttpClientFacade {
    public DtboostSignedHttpClientFacade(HttpClient httpClient) {
        super(httpClient);
    }
}
