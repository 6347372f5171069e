/*
 * Sends a request and hands the raw HttpResponse to the config's HttpRawResultHandler instead of
 * parsing it, and always returns null. The response entity is consumed afterwards on every path. A
 * handler that is AutoCloseable is closed right after handling, even when handling throws.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.httpclient.HttpAccessException;
import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;
import com.alibaba.cosmo.remote.loader.http.HttpLoadConfig;
import com.alibaba.cosmo.remote.loader.http.HttpProxy;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

class HttpRawProxy extends HttpProxy<HttpRawLoadConfig, Void> {
    public HttpRawProxy(HttpClientFacade httpClient) {
        super(httpClient);
    }

    private static void process(final HttpLoadConfig config, final HttpResponse response,
                                final HttpRawResultHandler handler) throws Exception {
        try {
            handler.handle(config, response);
        } finally {
            // Closing here also closes the handler's output stream, including a stream the caller
            // passed to OutputStreamHandler.
            if (handler instanceof AutoCloseable) {
                ((AutoCloseable) handler).close();
            }
        }
    }

    @Override
    protected Void parseResponse(final HttpRawLoadConfig httpLoadConfig, final HttpResponse response) {
        final HttpRawResultHandler handler = httpLoadConfig.getHandler();
        if (handler == null) {
            EntityUtils.consumeQuietly(response.getEntity());
        } else {
            try {
                process(httpLoadConfig.getConfig(), response, handler);
            } catch (final Exception ex) {
                // Any handler failure, including an HttpAccessException the handler throws itself,
                // is wrapped in a new HttpAccessException that names the config.
                throw new HttpAccessException("error occur on access[" + httpLoadConfig + "]", ex);
            } finally {
                EntityUtils.consumeQuietly(response.getEntity());
            }
        }
        return null;
    }
}
