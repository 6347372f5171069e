/*
 * Parses JSON from a Reader, such as one from HttpProxyToReader, into the configured JavaType. IO
 * and JSON errors surface as DataParseException.
 */
package com.alibaba.cosmo.remote.loader.http;

import com.alibaba.cosmo.remote.loader.DataParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Reader;

public class JsonStreamReader<M> extends AbstractJsonReader<M, Reader> {

	public JsonStreamReader() {
	}

	public JsonStreamReader(JavaType javaType, ObjectMapper objectMapper) {
		super(javaType, objectMapper);
	}

	@Override
	public M read(Object loadConfig, Reader data) throws DataParseException {
		try {
			return this.getObjectMapper().readValue(data, this.getJavaType());
		} catch (IOException ex) {
			throw new DataParseException("error occur parse json string: " + data, ex);
		} finally {
			// Closes the Reader whether parsing succeeded or failed, ignoring close errors; a null
			// Reader is skipped.
			if (data != null) {
				try {
					data.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
}
