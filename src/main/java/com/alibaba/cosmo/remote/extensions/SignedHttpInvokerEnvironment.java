/*
 * Keeps the access id and access key as environment properties and builds the signing HTTP facade
 * that uses them. setHttpClient asks the subclass's createHttpClientFacade to wrap the client and
 * stores that facade in place of the raw client. The credential setters update the properties and,
 * when a facade already exists, push the new value into it, so credentials can be set before or
 * after the client.
 */
package com.alibaba.cosmo.remote.extensions;

import com.alibaba.cosmo.remote.http.HttpInvokerEnvironment;
import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;

import org.apache.http.client.HttpClient;

abstract class SignedHttpInvokerEnvironment extends HttpInvokerEnvironment {

    private static final String KEY_ACCESS_ID = "access_id";
    private static final String KEY_ACCESS_KEY = "access_key";

    public SignedHttpInvokerEnvironment() {

    }

    public SignedHttpInvokerEnvironment(String host) {
        setHost(host);
    }

    /**
     * Get the accessId.
     * 
     * @return the accessId.
     */
    public String getAccessId() {
        return getProperty(KEY_ACCESS_ID);
    }

    /**
     * Specify the accessId.
     * 
     * @param accessId
     */
    public void setAccessId(String accessId) {
        setProperty(KEY_ACCESS_ID, accessId);

        // The stored facade must implement AccessSecretAware, or this cast throws
        // ClassCastException.
        AccessSecretAware hc = (AccessSecretAware) getHttpClientFacade();
        if (hc != null) {
            hc.setAccessId(accessId);
        }
    }

    /**
     * Get the accessKey.
     * 
     * @return the accessKey.
     */
    public String getAccessKey() {
        return getProperty(KEY_ACCESS_KEY);
    }

    /**
     * Specify the accessKey.
     * 
     * @param accessKey
     */
    public void setAccessKey(String accessKey) {
        setProperty(KEY_ACCESS_KEY, accessKey);

        AccessSecretAware hc = (AccessSecretAware) getHttpClientFacade();
        if (hc != null) {
            hc.setAccessKey(accessKey);
        }
    }

    /**
     * Implementations wrap the client and copy the environment's current credentials into the new
     * facade.
     */
    abstract HttpClientFacade createHttpClientFacade(HttpClient httpClient);

    @Override
    public void setHttpClient(HttpClient httpClient) {
        setProperty(KEY_HTTP_CLIENT, createHttpClientFacade(httpClient));
    }
}
