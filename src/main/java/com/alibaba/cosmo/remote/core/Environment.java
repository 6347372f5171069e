/*
 * Module configuration: property lookup, an availability check, and the analyzer and convertors
 * applied to service calls.
 */
package com.alibaba.cosmo.remote.core;

public interface Environment {
	boolean isAvailable() throws Exception;

	boolean containsProperty(String propertyName);

	<T> T getProperty(String propertyName);

	ResultAnalyzer getResultAnalyzer();

	ExceptionConvertor getExceptionConvertor();

	InvocationConvertor getInvocationConvertor();
}
