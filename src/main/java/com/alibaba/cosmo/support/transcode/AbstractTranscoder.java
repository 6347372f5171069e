package com.alibaba.cosmo.support.transcode;

/**
 * Null input gives null output in both directions, so subclasses never receive null and need no
 * null checks of their own.
 */
public abstract class AbstractTranscoder implements Transcoder {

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
	 * {@inheritDoc}
	 */
	@Override
	public final Object deserialize(String data) {
		if (data == null) {
			return null;
		}
		return deserializeInternal(data);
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
	 * @return
	 */
	protected abstract Object deserializeInternal(String data);
}
