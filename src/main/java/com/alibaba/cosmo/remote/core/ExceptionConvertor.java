/*
 * Turns any throwable from a service call into an unchecked exception.
 */
package com.alibaba.cosmo.remote.core;

public interface ExceptionConvertor {
	RuntimeException convert(Throwable exception);
}
