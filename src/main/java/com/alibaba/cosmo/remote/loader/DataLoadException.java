/*
 * Checked base for data-loading failures; callers must catch or declare it, and subclasses narrow
 * the cause.
 */
package com.alibaba.cosmo.remote.loader;

/**
 * Loading or reading data failed.
 */
public class DataLoadException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataLoadException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataLoadException(Throwable cause) {
		super(cause);
	}
}
