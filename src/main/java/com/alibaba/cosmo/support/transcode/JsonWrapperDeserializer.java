/*
 * Reads the JSON form of a wrapper, which must be an object with a "clazz" field naming a class
 * and a "content" field that is bound to that class by the parser's codec.
 */
package com.alibaba.cosmo.support.transcode;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class JsonWrapperDeserializer extends JsonDeserializer<JsonWrapper> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JsonWrapper deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		JsonToken currentToken = jp.getCurrentToken();
		if (currentToken != JsonToken.START_OBJECT) {
			throw new JsonParseException(jp, "illegal structure: not object", jp.getCurrentLocation());
		}

		String className = null;

		ObjectCodec codec = jp.getCodec();
		// The whole object is read into a tree first, so "clazz" can be read no matter where it
		// sits relative to "content".
		JsonNode node = codec.readTree(jp);

		// read className
		JsonNode clazzNode = node.get("clazz");
		if (clazzNode != null) {
			className = clazzNode.textValue();
		}
		// A missing, non-text or blank clazz field all end up here, since textValue gives null for
		// non-text nodes.
		if (StringUtils.isBlank(className)) {
			throw new JsonParseException(jp, "empty clazz",jp.getCurrentLocation());
		}

		Class<?> clazz;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new JsonParseException(jp, "not found class: " + className, jp.getCurrentLocation(), e);
		}

		return new JsonWrapper(className, codec.readValue(node.get("content").traverse(codec), clazz));
	}
}
