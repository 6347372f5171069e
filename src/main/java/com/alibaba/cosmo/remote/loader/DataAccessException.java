package com.alibaba.cosmo.remote.loader;

/**
 * The data source could not be reached or answered with a failure.
 */
public class DataAccessException extends DataLoadException {
	private static final long serialVersionUID = 1L;

	/**
	 * The message comes from the cause; DataLoadException takes a message of its own.
	 */
	public DataAccessException(Throwable cause) {
		super(cause);
	}
}
