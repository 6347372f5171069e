package com.alibaba.cosmo.remote.loader;

/**
 * The loaded data could not be read into the model.
 */
public class DataParseException extends DataLoadException {
	private static final long serialVersionUID = 1L;

	/**
	 * Catching DataLoadException handles this and DataAccessException alike.
	 */
	public DataParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
