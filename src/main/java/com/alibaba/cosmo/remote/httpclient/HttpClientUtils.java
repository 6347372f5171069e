/*
 * Stateless static helpers for Apache HttpClient. They build pooled clients that use one timeout
 * for socket, connect and pool-lease waits, join URL fragments with single slashes, add an
 * Accept-Language header from a Locale, and read a header's value.
 */
package com.alibaba.cosmo.remote.httpclient;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Http通用方法集合类。 <br>
 *
 */
public final class HttpClientUtils {
    private static final String PATH_SEPARATOR = "/";

    private static final String HEAD_ACCEPT_LANGUAGE = "Accept-Language";

    private HttpClientUtils() {}

    /**
     * Defaults to 10000 ms for each timeout and 200 connections, both in total and per route.
     */
    public static HttpClient createHttpClient() {
        return createHttpClient(10000, 200);
    }

    public static HttpClient createHttpClient(int timeout, int maxConn) {
        RequestConfig requestConfig =
                RequestConfig.custom().setSocketTimeout(timeout).setConnectTimeout(timeout)
                        .setConnectionRequestTimeout(timeout).build();
        // The per-route limit equals the total, so a single host can use the whole pool.
        return HttpClientBuilder.create().setMaxConnTotal(maxConn).setMaxConnPerRoute(maxConn)
                .setDefaultRequestConfig(requestConfig).build();
    }

    /**
     * A client for https endpoints; it checks servers against the JVM's trust store, as every
     * client built here does.
     */
    public static HttpClient createHttpsClient(int timeout, int maxConn) {
        return createHttpClient(timeout, maxConn);
    }

    /**
     * Null or empty input gives "", and a single fragment is returned unchanged, even if it is
     * null.
     */
    public static String joinUrl(String... fragments) {
        if (ArrayUtils.isEmpty(fragments)) {
            return "";
        }

        if (fragments.length == 1) {
            return fragments[0];
        }

        int length = 0;
        for (String fragment : fragments) {
            if (fragment != null) {
                length += fragment.length();
            }
        }
        boolean hasSep = fragments[0].endsWith(PATH_SEPARATOR);
        // The capacity is the sum of the non-null lengths plus one for an added slash; the builder
        // grows if more slashes are inserted.
        final StringBuilder buf = new StringBuilder(length + 1);
        buf.append(fragments[0]);
        for (int i = 1; i < fragments.length; i++) {
            final String fragment = fragments[i];
            // Null or empty later fragments are skipped and leave hasSep unchanged. Example: "a/",
            // "/b", "c" gives a/b/c, because the leading slash of /b is dropped after a/ and a
            // slash is added before c.
            if (!StringUtils.isEmpty(fragment)) {
                if (hasSep) {
                    if (fragment.startsWith(PATH_SEPARATOR)) {
                        buf.append(fragment.substring(1));
                    } else {
                        buf.append(fragment);
                    }
                } else {
                    if (fragment.startsWith(PATH_SEPARATOR)) {
                        buf.append(fragment);
                    } else {
                        buf.append(PATH_SEPARATOR);
                        buf.append(fragment);
                    }
                }
                hasSep = fragment.endsWith(PATH_SEPARATOR);
            }
        }
        return buf.toString();
    }

    public static void putLocaleIfAbsent(final Map<String, String> headers, final Locale locale) {
        if (headers != null) {
            // An existing Accept-Language header is kept. Otherwise the locale's first underscore
            // becomes a hyphen, so zh_CN is sent as zh-CN.
            if (!headers.containsKey(HEAD_ACCEPT_LANGUAGE) && locale != null) {
                headers.put(HEAD_ACCEPT_LANGUAGE,
                        StringUtils.replaceOnce(locale.toString(), "_", "-"));
            }
        }
    }

    public static String getFirstHeader(final HttpMessage request, final String headerName) {
        Header header = request.getFirstHeader(headerName);
        // Returns null when the message has no such header.
        return header == null ? null : header.getValue();
    }
}
