/*
 * Plain JSON transcoder without a type wrapper. Serializing writes the object as it is, and
 * deserializing needs the caller's target Type, which is turned into a Jackson JavaType so that
 * generic types, such as a list of a given element type, bind correctly. Errors are rethrown as
 * SystemException.
 */
package com.alibaba.cosmo.support.transcode;

import com.alibaba.cosmo.support.SystemException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Type;

public class NatualJsonTranscoder extends TypedTranscoder implements Transcoder {

	private final ObjectMapper mapper;

	/**
	 * Same defaults as JsonTranscoder: null fields are omitted and unknown properties are ignored.
	 */
	public NatualJsonTranscoder() {
		this(new ObjectMapper());
		this.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public NatualJsonTranscoder(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String serializeInternal(Object object) {
		try {
			return this.mapper.writeValueAsString(object);
		} catch (Exception e) {
			throw new SystemException("Error occur on serializing.", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object deserializeInternal(String data, Type type) {
		try {
			return this.mapper.readValue(data, this.mapper.getTypeFactory().constructType(type));
		} catch (Exception e) {
			throw new SystemException("Error occur on deserializing.", e);
		}
	}
}
