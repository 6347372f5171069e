/*
 * Supplies the Dtboost environment's HTTP facade: it wraps the client in a
 * DtboostSignedHttpClientFacade and copies in the module, access id and access key held at that
 * moment. Later changes arrive through the environment's setters.
 */
package com.alibaba.cosmo.remote.extensions;

import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;

import org.apache.http.client.HttpClient;

public class DtboostSignedHttpInvokerEnvironment extends ModuleSignedHttpInvokerEnvironment {

    @Override
    HttpClientFacade createHttpClientFacade(HttpClient httpClient) {
        DtboostSignedHttpClientFacade signedHttpClient = new DtboostSignedHttpClientFacade(httpClient);

        signedHttpClient.setModule(getModule());
        signedHttpClient.setAccessId(getAccessId());
        signedHttpClient.setAccessKey(getAccessKey());

        return signedHttpClient;
    }
}
