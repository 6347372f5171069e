/*
 * Mutable holder for the parts of one HTTP request. Every field starts null, and the setters store
 * the given map and entity by reference, so later changes by the caller show through.
 */
package com.alibaba.cosmo.remote.loader.http;

import com.alibaba.cosmo.remote.httpclient.HttpMethod;
import com.alibaba.cosmo.support.Model;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * What one HTTP request is made of: uri, method, headers and entity.
 */
public class HttpLoadConfig extends Model {

	private String uri;
	private HttpMethod method;
	/**
	 * Header names to values, with one value per name.
	 */
	private Map<String, String> headers;
	private HttpEntity httpEntity;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public HttpEntity getHttpEntity() {
		return httpEntity;
	}

	public void setHttpEntity(HttpEntity httpEntity) {
		this.httpEntity = httpEntity;
	}
}
