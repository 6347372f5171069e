/*
 * Supplies the DataPlus environment's HTTP facade: it wraps the client in a
 * DataPlusSignedHttpClientFacade and copies in the module, access id and access key held at that
 * moment. Later changes arrive through the environment's setters.
 */
package com.alibaba.cosmo.remote.extensions;

import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;

import org.apache.http.client.HttpClient;

public class DataPlusSignedHttpInvokerEnvironment extends ModuleSignedHttpInvokerEnvironment {

    @Override
    HttpClientFacade createHttpClientFacade(HttpClient httpClient) {
        DataPlusSignedHttpClientFacade signedHttpClient = new DataPlusSignedHttpClientFacade(httpClient);
        signedHttpClient.setModule(getModule());
        signedHttpClient.setAccessId(getAccessId());
        signedHttpClient.setAccessKey(getAccessKey());
        return signedHttpClient;
    }
}
