/*
 * Wraps an existing HttpLoadConfig together with the raw result handler chosen for a call. The
 * URI, method, header and entity accessors forward to the wrapped config, so reads and writes
 * through the wrapper act on the inner object. HttpRawProxy reads the handler from here and passes
 * getConfig() to it.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.httpclient.HttpMethod;
import com.alibaba.cosmo.remote.loader.http.HttpLoadConfig;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * {@link HttpLoadConfig} 代理类
 */
class HttpRawLoadConfig extends HttpLoadConfig {
    private final HttpLoadConfig config;
    /**
     * Marked transient, so the handler is left out when the config is serialized.
     */
    private final transient HttpRawResultHandler handler;

    public HttpRawLoadConfig(final HttpLoadConfig config, final HttpRawResultHandler handler) {
        this.config = config;
        this.handler = handler;
    }

    public HttpLoadConfig getConfig() {
        return this.config;
    }

    public HttpRawResultHandler getHandler() {
        return handler;
    }

    public String getUri() {
        return this.config.getUri();
    }

    public void setUri(final String uri) {
        this.config.setUri(uri);
    }

    public HttpMethod getMethod() {
        return this.config.getMethod();
    }

    public void setMethod(final HttpMethod method) {
        this.config.setMethod(method);
    }

    public Map<String, String> getHeaders() {
        return this.config.getHeaders();
    }

    public void setHeaders(final Map<String, String> headers) {
        this.config.setHeaders(headers);
    }

    @Override
    public HttpEntity getHttpEntity() {
        return this.config.getHttpEntity();
    }

    @Override
    public void setHttpEntity(final HttpEntity httpEntity) {
        this.config.setHttpEntity(httpEntity);
    }
}
