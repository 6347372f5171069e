package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.core.support.StandardEnvironment;
import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;

import org.apache.http.client.HttpClient;

/**
 * Environment of HTTP services: the host they are called on and, optionally, the client that
 * calls them.
 */
public class HttpInvokerEnvironment extends StandardEnvironment {
    private static final String KEY_HOST = "host";
    /**
     * Protected: subclasses can put their own facade under this key.
     */
    protected static final String KEY_HTTP_CLIENT = "http_client";

    public String getHost() {
        return getProperty(KEY_HOST);
    }

    public void setHost(String host) {
        setProperty(KEY_HOST, host);
    }

    /**
     * Null when no client is set; the invoker factory then uses its default client.
     */
    public HttpClientFacade getHttpClientFacade() {
        return getProperty(KEY_HTTP_CLIENT);
    }

    public void setHttpClient(HttpClient httpClient) {
        // Each call wraps the client in a new, plain HttpClientFacade and replaces any facade
        // stored before.
        setProperty(KEY_HTTP_CLIENT, new HttpClientFacade(httpClient));
    }
}
