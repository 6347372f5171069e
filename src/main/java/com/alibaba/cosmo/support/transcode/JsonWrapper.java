package com.alibaba.cosmo.support.transcode;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Read only through JsonWrapperDeserializer; the clazz and content property names form the stored
 * JSON layout.
 */
@JsonDeserialize(using = JsonWrapperDeserializer.class)
/*
 * internal wrapper used for polymorphism deserialize.
 */
class JsonWrapper {
	private String clazz;

	private Object content;

	JsonWrapper() {

	}

	JsonWrapper(String clazz, Object content) {
		this.clazz = clazz;
		this.content = content;
	}

	/**
	 * @return the clazz
	 */
	public String getClazz() {
		return clazz;
	}

	/**
	 * @return the content
	 */
	public Object getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(Object content) {
		this.content = content;
	}
}
