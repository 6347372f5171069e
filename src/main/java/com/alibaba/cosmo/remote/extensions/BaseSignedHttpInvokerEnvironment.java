/*
 * Supplies the base signed environment's HTTP facade: it wraps the given client in a
 * BaseSignedHttpClientFacade and copies this environment's current access id and access key into
 * it.
 */
package com.alibaba.cosmo.remote.extensions;

import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;

import org.apache.http.client.HttpClient;

public class BaseSignedHttpInvokerEnvironment extends SignedHttpInvokerEnvironment {

    @Override
    HttpClientFacade createHttpClientFacade(HttpClient httpClient) {
        BaseSignedHttpClientFacade signedHttpClient = new BaseSignedHttpClientFacade(httpClient);
        signedHttpClient.setAccessId(getAccessId());
        signedHttpClient.setAccessKey(getAccessKey());
        return signedHttpClient;
    }
}
