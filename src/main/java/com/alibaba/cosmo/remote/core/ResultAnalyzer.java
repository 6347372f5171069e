/*
 * Inspects a raw call result: flags errors, gives their message, and unwraps the payload.
 */
package com.alibaba.cosmo.remote.core;

public interface ResultAnalyzer<T> {
	boolean isErrorData(T data);

	String toErrorMessage(T data);

	Object toActualData(T data);
}
