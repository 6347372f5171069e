/*
 * Unchecked exception for failed remote service calls, built from a message, a cause, or both, so
 * callers need not declare it.
 */
package com.alibaba.cosmo.remote.core;

/**
 * Unchecked failure of a remote service call.
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
