/*
 * HTTP proxy whose result is a Reader over the response body, left open for the caller to consume
 * and close. parseResponse rejects a missing entity or any status other than 200, putting the body
 * text in the error. Otherwise it hands the entity to toReader, which chooses the charset.
 */
package com.alibaba.cosmo.remote.loader.http;

import com.alibaba.cosmo.remote.httpclient.HttpAccessException;
import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.entity.ContentType;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpProxyToReader<C extends HttpLoadConfig> extends HttpProxy<C, Reader> {

	/**
	 * Fallback used only when the response declares no usable charset; null unless set.
	 */
	private Charset charset;

	public HttpProxyToReader() {
	}

	/**
	 * Defaults the fallback charset to UTF-8.
	 */
	public HttpProxyToReader(HttpClientFacade httpClient) {
		this(httpClient, HTTP.UTF_8);
	}

	public HttpProxyToReader(HttpClientFacade httpClient, String charset) {
		super(httpClient);
		this.setCharset(charset);
	}

	protected final boolean autoCloseResponse() {
		return false;
	}

	public void setCharset(String charset) {
		this.charset = charset != null ? Charset.forName(charset) : null;
	}

	/**
	 * Charset order is content type, then defaultCharset, then HttpCore's default content charset;
	 * text/plain without a charset and a UTF-8 default decodes as UTF-8. An unsupported declared
	 * charset throws UnsupportedEncodingException only when there is no default, otherwise the
	 * default is used. A null content stream yields a null Reader.
	 */
	protected Reader toReader(final HttpEntity entity, Charset defaultCharset) throws IOException {
		final InputStream instream = entity.getContent();
		if (instream == null) {
			return null;
		}
		Charset charset = null;
		try {
			ContentType contentType = ContentType.get(entity);
			if (contentType != null) {
				charset = contentType.getCharset();
			}
		} catch (UnsupportedCharsetException ex) {
			if (defaultCharset == null) {
				throw new UnsupportedEncodingException(ex.getMessage());
			}
		}
		if (charset == null) {
			charset = defaultCharset;
		}
		if (charset == null) {
			charset = HTTP.DEF_CONTENT_CHARSET;
		}
		return new InputStreamReader(instream, charset);
	}

	@Override
	protected final Reader parseResponse(C httpLoadConfig, HttpResponse response) {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			throw new HttpAccessException("No result on access[" + httpLoadConfig + "]");
		}

		// Only 200 counts as success; a 204 or 302 also throws, with the body read into the
		// message.
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {// 统一检查
			String result;
			try {
				result = EntityUtils.toString(entity, charset);
			} catch (ParseException | IOException ex) {
				throw new HttpAccessException("Error occur on access[" + httpLoadConfig + "]", ex);
			}

			throw new HttpAccessException(status, "HttpStatus[" + status
					+ "] on access[" + httpLoadConfig + "], and return " + result);
		}

		Reader reader;
		try {
			reader = toReader(entity, charset);
		} catch (IOException ex) {
			throw new HttpAccessException("Error occur on access[" + httpLoadConfig + "]", ex);
		}

		return reader;
	}

}
