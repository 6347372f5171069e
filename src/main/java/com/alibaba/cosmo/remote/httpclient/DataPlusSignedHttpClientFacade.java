/*
 * Deprecated subclass kept in this package; it only passes the HttpClient on to the extensions
 * facade of the same name.
 */
package com.alibaba.cosmo.remote.httpclient;

import org.apache.http.client.HttpClient;

/**
 * 签名DataPlusClient
 */
@Deprecated
public class DataPlusSignedHttpClientFacade extends com.alibaba.cosmo.remote.extensions.DataPlusSignedHttpClientFacade {
    public DataPlusSignedHttpClientFacade(HttpClient httpClient) {
        super(httpClient);
    }
}
