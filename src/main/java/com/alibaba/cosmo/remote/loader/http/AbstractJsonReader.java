/*
 * Base for JSON readers: it holds the Jackson JavaType to parse into and the ObjectMapper that
 * parses, while subclasses implement read.
 */
package com.alibaba.cosmo.remote.loader.http;

import com.alibaba.cosmo.remote.loader.DataReader;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class AbstractJsonReader<M, D> implements DataReader<M, D> {

	private JavaType javaType;
	private ObjectMapper objectMapper;

	/**
	 * Both fields stay null until the setters run, and the subclasses' read uses both.
	 */
	public AbstractJsonReader() {
	}

	public AbstractJsonReader(JavaType javaType, ObjectMapper objectMapper) {
		this.setJavaType(javaType);
		this.setObjectMapper(objectMapper);
	}

	public JavaType getJavaType() {
		return javaType;
	}
	public void setJavaType(JavaType javaType) {
		this.javaType = javaType;
	}

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}
	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

}
