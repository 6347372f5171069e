package com.alibaba.cosmo.support.transcode;

import java.lang.reflect.Type;

/**
 * For formats that need the target type to read data: only deserialize(String, Type) works, and
 * null gives null in both directions.
 */
public abstract class TypedTranscoder implements Transcoder {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String serialize(Object object) {
		if (object == null) {
			return null;
		}
		return serializeInternal(object);
	}

	/**
	 * NotSupport
	 * 
	 * @return
	 */
	@Override
	public final Object deserialize(String data) {
		// Always throws, so untyped callers fail fast instead of getting an object of the wrong
		// type.
		throw new UnsupportedOperationException();
	}

	/**
	 * Deserialize the string data as the given type.
	 */
	public final Object deserialize(String data, Type type) {
		if (data == null) {
			return null;
		}
		return deserializeInternal(data, type);
	}

	/**
	 * To be implement to serialize the object.
	 * 
	 * @param object
	 * @return
	 */
	protected abstract String serializeInternal(Object object);

	/**
	 * To be implement to deserialize the string data.
	 * 
	 * @param data
	 * @param type
	 * @return
	 */
	protected abstract Object deserializeInternal(String data, Type type);
}
