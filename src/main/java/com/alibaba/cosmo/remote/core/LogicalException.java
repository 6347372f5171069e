package com.alibaba.cosmo.remote.core;

/**
 * Raised when the ResultAnalyzer judges a returned value to be error data; the data is kept for
 * the exception convertor.
 */
public class LogicalException extends ServiceException {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: the data is not serialized, so it is null in a deserialized copy.
	 */
	private final transient Object data;

	public LogicalException(Object data, String message) {
		super(message);
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
