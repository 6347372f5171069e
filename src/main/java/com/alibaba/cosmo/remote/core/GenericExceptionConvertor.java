/*
 * LogicalException payloads go to a subclass hook typed by T; any other throwable is returned as
 * is when unchecked, or wrapped in a ServiceException.
 */
package com.alibaba.cosmo.remote.core;

public abstract class GenericExceptionConvertor<T> implements ExceptionConvertor {

	protected abstract RuntimeException convertLogicException(T data);

	protected RuntimeException convertOtherException(Throwable exception) {
		if (exception instanceof RuntimeException) {
			return (RuntimeException) exception;
		}
		return new ServiceException(exception);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final RuntimeException convert(Throwable exception) {
		if (exception instanceof LogicalException) {
			// The payload is cast to T without a check, so a payload of another type fails only
			// where the subclass uses it as T.
			return convertLogicException((T) ((LogicalException) exception).getData());
		}
		return convertOtherException(exception);
	}
}
