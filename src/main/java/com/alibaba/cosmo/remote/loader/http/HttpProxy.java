/*
 * DataProxy that performs an HTTP request described by an HttpLoadConfig through HttpClientFacade
 * and turns the response into T. Each load creates a request handler, which fills in headers and
 * body via assebleRequest, and a response handler, which calls the subclass's parseResponse. Both
 * handlers capture that call's config. Any exception escaping the access is rethrown as
 * DataAccessException.
 */
package com.alibaba.cosmo.remote.loader.http;

import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;
import com.alibaba.cosmo.remote.httpclient.RequestHandler;
import com.alibaba.cosmo.remote.httpclient.ResponseHandler;
import com.alibaba.cosmo.remote.loader.DataAccessException;
import com.alibaba.cosmo.remote.loader.DataLoadException;
import com.alibaba.cosmo.remote.loader.DataProxy;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpProxy<C extends HttpLoadConfig, T> implements DataProxy<C, T> {

	private HttpClientFacade httpClient;
	private Map<String, String> headers; // defaults

	public HttpProxy() {
	}

	public HttpProxy(HttpClientFacade httpClient) {
		this.httpClient = httpClient;
	}

	public void setHttpClient(HttpClientFacade httpClient) {
		this.httpClient = httpClient;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public T load(C loadConfig) throws DataLoadException {
		try {
			return httpClient.access(loadConfig.getUri(), loadConfig.getMethod(),
					new WrapperRequestHandler(loadConfig), new WrapperResponseHandler(loadConfig));
		} catch (Exception ex) {
			throw new DataAccessException(ex);
		}
	}

	/**
	 * Config header Accept: application/json with defaults Accept: text/xml and User-Agent: x
	 * sends Accept: application/json and User-Agent: x.
	 */
	protected void assebleRequest(C loadConfig, HttpUriRequest request) {
		Map<String, String> temp = loadConfig.getHeaders();
		if (MapUtils.isNotEmpty(temp)) {// 优先级最高
			for (Map.Entry<String, String> entry : temp.entrySet()) {
				request.setHeader(entry.getKey(), entry.getValue());
			}
		}

		temp = this.getHeaders();
		if (MapUtils.isNotEmpty(temp)) {// 优先级相对较低
			for (Map.Entry<String, String> entry : temp.entrySet()) {
				if (!request.containsHeader(entry.getKey())) {// 相同的不覆盖
					request.setHeader(entry.getKey(), entry.getValue());
				}
			}
		}

		HttpEntity tempEntity = loadConfig.getHttpEntity();
		// The body is attached only to requests that can carry one, such as POST or PUT; for other
		// methods it is left off without error.
		if (tempEntity != null && request instanceof HttpEntityEnclosingRequest) {
			((HttpEntityEnclosingRequest) request).setEntity(tempEntity);
		}
	}

	protected abstract T parseResponse(C httpLoadConfig, HttpResponse response);

	/**
	 * Holds this call's config so the request built by the facade is assembled from it.
	 */
	private class WrapperRequestHandler implements RequestHandler {

		private final C loadConfig;

		public WrapperRequestHandler(C loadConfig) {
			this.loadConfig = loadConfig;
		}

		@Override
		public void handle(HttpUriRequest request) {
			assebleRequest(loadConfig, request);
		}

	}

	private class WrapperResponseHandler implements ResponseHandler<T> {

		private final C loadConfig;

		public WrapperResponseHandler(C loadConfig) {
			this.loadConfig = loadConfig;
		}

		@Override
		public T handle(HttpResponse response) {
			return parseResponse(loadConfig, response);
		}
	}

}
