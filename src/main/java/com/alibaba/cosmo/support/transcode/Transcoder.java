package com.alibaba.cosmo.support.transcode;

/**
 * Implementations are registered under a version number in Transcoders.
 */
public interface Transcoder {

	/**
	 * Convert the configuration to string
	 * 
	 * @param object
	 * @return
	 */
	String serialize(Object object);

	/**
	 * Convert the string to configuration
	 * 
	 * @param data
	 * @return
	 */
	Object deserialize(String data);

}
