/*
 * Deprecated subclass of the extensions facade, kept in the old package; setBaseKey forwards to
 * setAccessId and setBaseToken forwards to setAccessKey.
 */
package com.alibaba.cosmo.remote.httpclient;

import org.apache.http.client.HttpClient;

/**
 * 签名Client
 */
@Deprecated
public class BaseSignedHttpClientFacade extends com.alibaba.cosmo.remote.extensions.BaseSignedHttpClientFacade {
    public BaseSignedHttpClientFacade(HttpClient httpClient) {
        super(httpClient);
    }
    
    public void setBaseKey(String baseKey) {
        setAccessId(baseKey);
    }
    
    public void setBaseToken(String baseToken) {
        setAccessKey(baseToken);
    }
}
