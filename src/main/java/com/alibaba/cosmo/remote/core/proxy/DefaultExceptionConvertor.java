/*
 * Returns runtime exceptions unchanged and wraps any checked exception or error in a
 * ServiceException; the interceptor uses it when no other convertor is set.
 */
package com.alibaba.cosmo.remote.core.proxy;

import com.alibaba.cosmo.remote.core.ExceptionConvertor;
import com.alibaba.cosmo.remote.core.ServiceException;

class DefaultExceptionConvertor implements ExceptionConvertor {

	@Override
	public RuntimeException convert(Throwable exception) {
		if (exception instanceof RuntimeException) {
			return (RuntimeException) exception;
		}
		return new ServiceException(exception);
	}
}
