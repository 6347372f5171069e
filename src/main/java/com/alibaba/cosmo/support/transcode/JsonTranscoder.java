/*
 * Encodes an object as JSON inside a wrapper that records its runtime class name, so decoding can
 * rebuild the same type without being told it. On the way back, the wrapper's custom deserializer
 * reads the class name and binds the content to that class, and only the content is returned.
 */
package com.alibaba.cosmo.support.transcode;

import com.alibaba.cosmo.support.SystemException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonTranscoder extends AbstractTranscoder implements Transcoder {

	private final ObjectMapper mapper;

	/**
	 * The default mapper omits null fields and ignores unknown properties, while a mapper passed
	 * to the other constructor is used as given.
	 */
	public JsonTranscoder() {
		this(new ObjectMapper());
		this.mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public JsonTranscoder(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String serializeInternal(Object object) {
		JsonWrapper wrapper = new JsonWrapper(object.getClass().getName(), object);
		try {
			return this.mapper.writeValueAsString(wrapper);
		} catch (Exception e) {
			throw new SystemException("Error occur on serializing.", e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object deserializeInternal(String json) {
		JsonWrapper wrapper;
		try {
			wrapper = this.mapper.readValue(json, JsonWrapper.class);
		} catch (Exception e) {
			throw new SystemException("Error occur on deserializing.", e);
		}

		return wrapper.getContent();
	}
}
