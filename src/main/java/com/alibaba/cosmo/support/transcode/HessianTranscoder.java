/*
 * Turns an object into a Base64 string by writing it with a Hessian 2 output into an in-memory
 * byte buffer. It reverses this by Base64-decoding the string and reading one object back with a
 * Hessian 2 input. Both directions share one serializer factory, which the setter configures to
 * allow non-serializable types, and any failure is rethrown as a SystemException.
 */
package com.alibaba.cosmo.support.transcode;

import com.alibaba.cosmo.support.SystemException;
import com.taobao.hsf.com.caucho.hessian.io.Hessian2Input;
import com.taobao.hsf.com.caucho.hessian.io.Hessian2Output;
import com.taobao.hsf.com.caucho.hessian.io.SerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

public class HessianTranscoder extends AbstractTranscoder implements Transcoder {

	public static final int VERSION = 2;

	private SerializerFactory serializerFactory;

	public HessianTranscoder() {
		this.setSerializerFactory(new SerializerFactory());
	}

	public void setSerializerFactory(SerializerFactory serializerFactory) {
		if (serializerFactory == null) {
			throw new IllegalArgumentException("SerializerFactory can't be null.");
		}

		// This is set on whichever factory is passed in, including the default one from the
		// constructor, so objects whose classes do not implement Serializable can still be
		// written.
		serializerFactory.setAllowNonSerializable(true);
		this.serializerFactory = serializerFactory;
	}

	private byte[] serializeInner(Object object) throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Hessian2Output out = new Hessian2Output(bos);
		out.setSerializerFactory(this.serializerFactory);

		out.writeObject(object);
		// Closing flushes buffered Hessian output into bos, which is why toByteArray is called
		// only after it.
		out.close();

		return bos.toByteArray();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String serializeInternal(Object object) {
		try {
			byte[] data = serializeInner(object);
			return Base64.encodeBase64String(data);
		} catch (Exception e) {
			throw new SystemException("Error occur on serializing.", e);
		}
	}

	private Object deserializeInner(byte[] data) throws IOException {

		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		Hessian2Input in = new Hessian2Input(bin);
		in.setSerializerFactory(this.serializerFactory);

		Object result = in.readObject();
		in.close();
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object deserializeInternal(String value) {
		try {
			byte[] data = Base64.decodeBase64(value);
			return deserializeInner(data);
		} catch (Exception e) {
			throw new SystemException("Error occur on deserializing.", e);
		}
	}
}
