/*
 * Describes one HTTP call for DaasClient: the path, credentials, module name, method, headers,
 * query parameters and an optional body. Instances are made only through Builder. The constructor
 * takes over the builder's header and query lists by reference and builds the multipart entity, if
 * one is present, exactly once. DaasClient reads these getters to build the URI and sign the
 * request, and to pick between a raw entity and a JSON or stream body.
 */
package com.aliyun.dataq.service.dbus.signature;

import com.alibaba.cosmo.remote.httpclient.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public class DataQService {

    private String path;
    private String accessKeyId;
    private String accessKeySecret;
    private String moduleName;
    private HttpMethod httpMethod;

    private List<NameValuePair> httpHeader;
    private List<NameValuePair> queryParam;
    private Object requestBody;

    /**
     * When non-null, this is sent instead of requestBody for methods that carry a body.
     */
    private HttpEntity httpEntity;

    public HttpEntity getHttpEntity() {
        return httpEntity;
    }

    /**
     * The lists are assigned, not copied, so later changes made through the builder also show up
     * in this instance.
     */
    private DataQService(Builder builder) {
        this.path = builder.path;
        this.accessKeyId = builder.accessKeyId;
        this.moduleName = builder.moduleName;
        this.accessKeySecret = builder.accessKeySecret;
        this.httpMethod = builder.httpMethod;
        this.httpHeader = builder.httpHeaders;
        this.queryParam = builder.queryParam;
        this.requestBody = builder.requestBody;
        // The multipart entity is built here, once; without a multipart builder the field stays
        // null and requestBody is used.
        if (builder.multipartEntityBuilder != null) {
            this.httpEntity = builder.multipartEntityBuilder.build();
        }
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getPath() {
        return path;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public List<NameValuePair> getHttpHeader() {
        return httpHeader;
    }

    public List<NameValuePair> getQueryParam() {
        return queryParam;
    }

    public Object getRequestBody() {
        return requestBody;
    }


    /**
     * Collects the request parts before build. Most setters return the builder for chaining, but
     * setModuleName and setMultipartEntityBuilder return void and must be called as separate
     * statements.
     */
    public static final class Builder {
        private String path;
        private String accessKeyId;
        private String accessKeySecret;
        private String moduleName;
        private HttpMethod httpMethod;
        /**
         * Starts as an empty list so the add methods can append without checking; setHttpHeaders
         * can replace it, even with null.
         */
        private List<NameValuePair> httpHeaders = new ArrayList<>();

        private List<NameValuePair> queryParam = new ArrayList<>();
        private Object requestBody;

        private MultipartEntityBuilder multipartEntityBuilder;

        public MultipartEntityBuilder getMultipartEntityBuilder() {
            return multipartEntityBuilder;
        }

        public void setMultipartEntityBuilder(MultipartEntityBuilder multipartEntityBuilder) {
            this.multipartEntityBuilder = multipartEntityBuilder;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
            return this;
        }

        public Builder setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
            return this;
        }

        public String getModuleName() {
            return moduleName;
        }

        public void setModuleName(String moduleName) {
            this.moduleName = moduleName;
        }

        public Builder setHttpMethod(HttpMethod httpMethod) {
            this.httpMethod = httpMethod;
            return this;
        }

        /**
         * Replaces the list, which drops any headers added earlier.
         */
        public Builder setHttpHeaders(List<NameValuePair> httpHeaders) {
            this.httpHeaders = httpHeaders;
            return this;
        }

        /**
         * Recreates the list if setHttpHeaders set it to null, so adding still works.
         */
        public Builder addHeader(String name, String value) {
            if (httpHeaders == null) {
                httpHeaders = new ArrayList<>();
            }
            httpHeaders.add(new BasicNameValuePair(name, value));
            return this;
        }

        /**
         * Entries with null values are skipped, and other values are turned into text with
         * toString. Example: {a=1, b=null} adds only a=1.
         */
        public Builder addHeader(Map<String, Object> headers) {
            if (httpHeaders == null) {
                httpHeaders = new ArrayList<>();
            }
            for (Map.Entry<String, Object> stringEntry : headers.entrySet()) {
                if (stringEntry.getValue() != null) {
                    httpHeaders.add(new BasicNameValuePair(stringEntry.getKey(), stringEntry.getValue().toString()));
                }
            }
            return this;
        }

        /**
         * Replaces the list, which drops any parameters added earlier.
         */
        public Builder setQueryParam(List<NameValuePair> queryParam) {
            this.queryParam = queryParam;
            return this;
        }

        public Builder addQueryParam(String name, Object value) {
            if (queryParam == null) {
                queryParam = new ArrayList<>();
            }
            // A null value throws NullPointerException here, unlike the map overload, which skips
            // null values.
            queryParam.add(new BasicNameValuePair(name, value.toString()));
            return this;
        }

        public Builder addQueryParam(Map<String, Object> queryParam) {
            if (this.queryParam == null) {
                this.queryParam = new ArrayList<>();
            }
            // As with headers, null values are skipped and others are stored as their toString
            // text.
            for (Map.Entry<String, Object> stringEntry : queryParam.entrySet()) {
                if (stringEntry.getValue() != null) {
                    this.queryParam.add(new BasicNameValuePair(stringEntry.getKey(), stringEntry.getValue().toString()));
                }
            }
            return this;
        }

        public Builder setRequestBody(Object requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        /**
         * Each call creates a new instance that shares this builder's lists.
         */
        public DataQService build() {
            return new DataQService(this);
        }
    }
}
