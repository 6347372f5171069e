/*
 * HTTP proxy returning the whole response body as a String, decoded with the configured charset as
 * fallback.
 */
package com.alibaba.cosmo.remote.loader.http;

import com.alibaba.cosmo.remote.httpclient.HttpAccessException;
import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpProxyToString<C extends HttpLoadConfig> extends HttpProxy<C, String> {

	private Charset charset;

	public HttpProxyToString() {
	}

	public HttpProxyToString(HttpClientFacade httpClient) {
		this(httpClient, HTTP.UTF_8);
	}

	public HttpProxyToString(HttpClientFacade httpClient, String charset) {
		super(httpClient);
		this.setCharset(charset);
	}

	/**
	 * Null clears the fallback, leaving EntityUtils to use the content type's charset or its own
	 * default.
	 */
	public void setCharset(String charset) {
		this.charset = charset != null ? Charset.forName(charset) : null;
	}

	/**
	 * Override point for decoding; a charset from the content type wins over defaultCharset.
	 */
	protected String toString(HttpEntity entity, Charset defaultCharset) throws IOException {
		return EntityUtils.toString(entity, defaultCharset);
	}

	@Override
	protected final String parseResponse(C httpLoadConfig, HttpResponse response) {
		String result;

		int status = response.getStatusLine().getStatusCode();
		try {
			// The body is read before the status check so a failed response's body lands in the
			// exception message; status 500 with body err gives "HttpStatus[500] on access[...],
			// and return err".
			result = toString(response.getEntity(), charset);
		} catch (ParseException | IOException ex) {
			throw new HttpAccessException("Error occur on access[" + httpLoadConfig + "]", ex);
		}

		if (status != HttpStatus.SC_OK) {// 统一检查
			throw new HttpAccessException(status, "HttpStatus[" + status
					+ "] on access[" + httpLoadConfig + "], and return " + result);
		}

		return result;
	}

}
