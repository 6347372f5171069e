package com.alibaba.cosmo.support.transcode;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry of transcoders keyed by version. Methods without a version use currentVersion, which
 * only has to be registered once it is used.
 */
public final class Transcoders {

	private static final int DEFAULT_TRANSCODE_VERSION = 1;

	private final int currentVersion;

	private final ConcurrentMap<Integer, Transcoder> transcoders = new ConcurrentHashMap<>();

	public Transcoders() {
		// The default current version is 1.
		this(DEFAULT_TRANSCODE_VERSION);
	}

	public Transcoders(Map<Integer, Transcoder> transcoders) {
		// With this constructor the current version stays 1.
		this();
		this.addTranscoders(transcoders);
	}

	public Transcoders(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public Transcoders(int currentVersion, Map<Integer, Transcoder> transcoders) {
		this(currentVersion);
		this.addTranscoders(transcoders);
	}

	/**
	 * current transcode version.
	 * 
	 * @return
	 */
	public int getCurrentVersion() {
		return currentVersion;
	}

	public void register(int version, Transcoder transcoder) {
		// putIfAbsent keeps the first registration, and a second one for the same version throws.
		// ConcurrentHashMap rejects a null transcoder with a NullPointerException.
		if (this.transcoders.putIfAbsent(version, transcoder) != null) {
			throw new IllegalArgumentException("duplicated transcode version: " + version);
		}
	}

	public void addTranscoders(Map<Integer, Transcoder> transcoders) {
		// Entries before a duplicate stay registered when it throws; the map's iteration order
		// decides which those are.
		for (Map.Entry<Integer, Transcoder> entry : transcoders.entrySet()) {
			this.register(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Returns null for an unknown version; getTranscoder throws instead.
	 */
	public Transcoder retrieveTranscoder(int transcodeVersion) {
		return this.transcoders.get(transcodeVersion);
	}

	protected Transcoder getTranscoder(int version) {
		Transcoder transcoder = this.retrieveTranscoder(version);
		if (transcoder == null) {
			throw new IllegalArgumentException("can't find ConfigurationTranscoder with version: " + version);
		}

		return transcoder;
	}

	/**
	 * Encode Configuration as string with current version.
	 * 
	 * @param data
	 * @return
	 */
	public String encode(Object data) {
		return this.encode(this.getCurrentVersion(), data);
	}

	/**
	 * Encode Configuration as string.
	 * 
	 * @param version
	 * @param data
	 * @return
	 */
	public String encode(int version, Object data) {
		Transcoder transcoder = this.getTranscoder(version);
		return transcoder.serialize(data);
	}

	/**
	 * Decode string back to Configuration with current version.
	 * 
	 * @param value
	 * @return
	 */
	public Object decode(String value) {
		return this.decode(this.getCurrentVersion(), value);
	}

	/**
	 * Decode string back to Configuration.
	 * 
	 * @param version
	 * @param value
	 * @return
	 */
	public Object decode(int version, String value) {
		// A TypedTranscoder reached here always throws UnsupportedOperationException; use the
		// overload that takes a Type.
		Transcoder transcoder = this.getTranscoder(version);
		return transcoder.deserialize(value);
	}

	/**
	 * Decode string back to Configuration with current version.
	 * 
	 * @param value
	 * @param type
	 * @return
	 */
	public Object decode(String value, Type type) {
		return this.decode(this.getCurrentVersion(), value, type);
	}

	/**
	 * Decode string back to Configuration.
	 * 
	 * @param version
	 * @param value
	 * @param type
	 * @return
	 */
	public Object decode(int version, String value, Type type) {
		Transcoder transcoder = this.getTranscoder(version);
		if (transcoder instanceof TypedTranscoder) {
			return ((TypedTranscoder) transcoder).deserialize(value, type);
		}

		// The type is ignored for untyped transcoders.
		return transcoder.deserialize(value);
	}
}
