/*
 * Wraps failures of the invocation or of result recreation; only this package can create it.
 */
package com.alibaba.cosmo.remote.core.proxy;

import com.alibaba.cosmo.remote.core.ServiceException;

public class InvocationException extends ServiceException {
	private static final long serialVersionUID = 7506642552125331540L;

	InvocationException(String message, Throwable cause) {
		super(message, cause);
	}
}
