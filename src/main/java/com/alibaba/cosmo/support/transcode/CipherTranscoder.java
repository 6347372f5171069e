/*
 * Wraps another transcoder with a cipher. Serializing turns the object into text with the inner
 * transcoder and then encrypts that text, while deserializing decrypts first and then hands the
 * plaintext to the inner transcoder. Both the cipher and the inner transcoder must be set before
 * use, through the two-argument constructor or the setters.
 */
package com.alibaba.cosmo.support.transcode;

import com.alibaba.cosmo.support.codec.Cipher;

public class CipherTranscoder extends AbstractTranscoder implements Transcoder {

	private Cipher cipher;

	private Transcoder transcoder;

	public CipherTranscoder() {

	}

	public CipherTranscoder(Cipher cipher, Transcoder transcoder) {
		this.setCipher(cipher);
		this.setTranscoder(transcoder);
	}

	/**
	 * @param cipher
	 *            the cipher to set
	 */
	public void setCipher(Cipher cipher) {
		this.cipher = cipher;
	}

	/**
	 * @param transcoder
	 *            the transcoder to set
	 */
	public void setTranscoder(Transcoder transcoder) {
		this.transcoder = transcoder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String serializeInternal(Object object) {
		String plaintext = this.transcoder.serialize(object);
		return this.cipher.encrypt(plaintext);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object deserializeInternal(String value) {
		String plaintext = this.cipher.decrypt(value);
		return this.transcoder.deserialize(plaintext);
	}
}
