/*
 * Sends one signed HTTPS call described by a DataQService and returns the response text. invoke
 * builds the URI from the endpoint, the service path and the query parameters. It then creates a
 * new signing client facade that carries the service's access id, key and module name. It
 * dispatches to post or get depending on whether the HTTP method carries a body. Both paths add
 * the service's headers, log every response header and the status line, and return the UTF-8 body
 * only for status 200, otherwise null. The only instance state is the endpoint, which does not
 * change after construction.
 */
package com.aliyun.dataq.service.dbus.signature;

import com.alibaba.cosmo.remote.extensions.DtboostSignedHttpClientFacade;
import com.alibaba.cosmo.remote.httpclient.HttpAccessException;
import com.alibaba.cosmo.remote.httpclient.HttpClientUtils;
import com.alibaba.cosmo.remote.httpclient.RequestHandler;
import com.alibaba.cosmo.remote.httpclient.ResponseHandler;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaasClient {

    private static final Logger logger = LoggerFactory.getLogger(DaasClient.class);


    /**
     * Base address prefixed to every service path; it is set once and never changes.
     */
    private final String endPoint;

    private static final String MODULE_NAME = "Daas_Client";

    public DaasClient(String endPoint) {
        this.endPoint = endPoint;

    }

    /**
     * timeOut and maxConnections go straight to HttpClientUtils.createHttpsClient. A new client is
     * built on every call, so no connections are shared between invocations.
     */
    public Object invoke(DataQService dataQService, Integer timeOut, Integer maxConnections) {
        URI uri;
        try {
            // The endpoint and path are joined as plain strings, so the path should start with a
            // slash.
            uri = new URIBuilder(endPoint +
                    dataQService.getPath())
                    .addParameters(dataQService.getQueryParam()).build();
        } catch (URISyntaxException e) {
            // A malformed endpoint, path or query parameter surfaces as an unchecked
            // IllegalArgumentException that wraps the syntax error.
            throw new IllegalArgumentException(e.getMessage(), e);
        }


        // Credentials and module name are applied to this facade only, so each call is signed with
        // its own service's keys.
        DtboostSignedHttpClientFacade httpClientFacade = new DtboostSignedHttpClientFacade(
                HttpClientUtils.createHttpsClient(timeOut, maxConnections));
        httpClientFacade.setAccessId(dataQService.getAccessKeyId());
        httpClientFacade.setAccessKey(dataQService.getAccessKeySecret());
        httpClientFacade.setModule(dataQService.getModuleName());
        List<NameValuePair> headerList = dataQService.getHttpHeader();
        // This choice decides whether a body can be sent at all: methods without an entity go to
        // get, which ignores both the request body and the multipart entity.
        if (dataQService.getHttpMethod().isEntityEnclosing()) {
            return post(httpClientFacade, dataQService, uri, headerList);
        } else {
            return get(httpClientFacade, dataQService, uri, headerList);
        }
    }

    /**
     * Attaches headers and at most one body, then reads the response. A prebuilt HttpEntity, such
     * as a multipart form, takes precedence over requestBody. If both are null, the request is
     * sent without a body.
     */
    private Object post(DtboostSignedHttpClientFacade httpClientFacade, DataQService dataQService, URI uri, List<NameValuePair> headerList) {
        // The body and entity are read into effectively final locals so the anonymous handler can
        // capture them.
        Object body = dataQService.getRequestBody();
        HttpEntity httpEntity = dataQService.getHttpEntity();
        return httpClientFacade.access(uri.toString(), dataQService.getHttpMethod(), new RequestHandler() {
            @Override
            public void handle(HttpUriRequest request) {
                // 客户端可以在这里设置自定义的http header 和
                // request body
                HttpEntityEnclosingRequest httpEntityEnclosingRequest = (HttpEntityEnclosingRequest) request;
                // Headers are added, not set, so a name that appears twice in the list is sent
                // twice.
                for (NameValuePair nameValuePair : headerList) {
                    httpEntityEnclosingRequest.addHeader(nameValuePair.getName(), nameValuePair.getValue());
                }
                if (httpEntity != null) {
                    httpEntityEnclosingRequest.setEntity(httpEntity);
                } else if (body != null) {
                    // InputStream 原样发送，其余类型按 JSON 序列化
                    if (body instanceof InputStream) {
                        try {
                            // The stream is buffered so the body can be repeated. If reading
                            // fails, the request is not sent.
                            httpEntityEnclosingRequest.setEntity(new BufferedHttpEntity(new InputStreamEntity((InputStream) body)));
                        } catch (IOException e) {
                            throw new HttpAccessException("error occur on reading the request body", e);
                        }
                    } else {
                        // Any non-stream object, including a String or a JSONObject, is serialized
                        // with fastjson and sent as application/json.
                        httpEntityEnclosingRequest.setEntity(new StringEntity(JSON.toJSONString(body), ContentType.APPLICATION_JSON));
                    }
                }

            }
        }, new ResponseHandler<Object>() {
            @Override
            public String handle(HttpResponse response) {
                String body = null;
                for (Header header : response.getAllHeaders()) {
                    logger.info("Response Header: {}, {}", header.getName(), header.getValue());
                }
                logger.info("HttpStatus: {}", response.getStatusLine());
                // Only status 200 yields a body. Every other status, including other 2xx codes,
                // returns null; a failed read throws.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    try {

                        // The body is decoded as UTF-8 whatever charset the response declares.
                        body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    } catch (IOException e) {

                        // A read failure is rethrown as HttpAccessException rather than returned
                        // as null, so callers can tell it apart from a non-200 status.
                        throw new HttpAccessException("error occur on reading the response", e);
                    }
                }
                return body;

            }
        });
    }


    /**
     * Adds only the headers; the request body and multipart entity are not sent on this path.
     * Response handling is the same as in post: text for status 200, null otherwise.
     */
    private Object get(DtboostSignedHttpClientFacade httpClientFacade, DataQService dataQService, URI uri, List<NameValuePair> headerList) {
        return httpClientFacade.access(uri.toString(), dataQService.getHttpMethod(), new RequestHandler() {
            @Override
            public void handle(HttpUriRequest request) {
                // 客户端可以在这里设置自定义的http header
                for (NameValuePair nameValuePair : headerList) {
                    request.addHeader(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
        }, new ResponseHandler<Object>() {
            @Override
            public String handle(HttpResponse response) {

                String body = null;
                for (Header header : response.getAllHeaders()) {
                    logger.info("Response Header: {}, {}", header.getName(), header.getValue());
                }
                logger.info("HttpStatus: {}", response.getStatusLine());
                // Only status 200 yields a body; every other status returns null.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    try {
                        body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        throw new HttpAccessException("error occur on reading the response", e);
                    }
                }
                return body;
            }
        });
    }

    public String getEndPoint() {
        return endPoint;
    }


}
