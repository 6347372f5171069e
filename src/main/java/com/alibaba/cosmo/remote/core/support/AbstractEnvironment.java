/*
 * Base for environments that stores named properties in a plain HashMap and holds the three
 * pluggable hooks for analyzing results, converting exceptions and converting invocations.
 * Subclasses add typed accessors over the map, as setTraceEnabled does here.
 */
package com.alibaba.cosmo.remote.core.support;

import com.alibaba.cosmo.remote.core.Environment;
import com.alibaba.cosmo.remote.core.ExceptionConvertor;
import com.alibaba.cosmo.remote.core.InvocationConvertor;
import com.alibaba.cosmo.remote.core.ResultAnalyzer;
import com.alibaba.cosmo.remote.core.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the environment's properties in a map and holds the result, exception and invocation
 * hooks.
 * 
 */
public abstract class AbstractEnvironment implements Environment {

	/**
	 * Not synchronized. Values are stored by reference, and a key stored with a null value still
	 * counts as present for containsProperty.
	 */
	private final Map<String, Object>	properties	= new HashMap<String, Object>();

	private ResultAnalyzer				resultAnalyzer;
	private ExceptionConvertor			exceptionConvertor;
	private InvocationConvertor			invocationConvertor;

	public boolean containsProperty(String propertyName) {
		return properties.containsKey(propertyName);
	}

	/**
	 * The cast is unchecked: the caller's expected type is not verified here, so a wrong type only
	 * fails with ClassCastException where the value is used, and a missing key gives null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProperty(String propertyName) {
		return (T) properties.get(propertyName);
	}

	public void setProperty(String propertyName, Object value) {
		properties.put(propertyName, value);
	}

	public ResultAnalyzer getResultAnalyzer() {
		return resultAnalyzer;
	}

	public void setResultAnalyzer(ResultAnalyzer resultAnalyzer) {
		this.resultAnalyzer = resultAnalyzer;
	}

	public ExceptionConvertor getExceptionConvertor() {
		return exceptionConvertor;
	}

	public void setExceptionConvertor(ExceptionConvertor exceptionConvertor) {
		this.exceptionConvertor = exceptionConvertor;
	}

	public InvocationConvertor getInvocationConvertor() {
		return invocationConvertor;
	}

	public void setInvocationConvertor(InvocationConvertor invocationConvertor) {
		this.invocationConvertor = invocationConvertor;
	}

	/**
	 * Stored as a Boolean under the shared trace key, so it reads back through getProperty like
	 * any other property.
	 */
	public void setTraceEnabled(boolean traceEnabled) {
		setProperty(SdkUtils.KEY_LOG_TRACE, traceEnabled);
	}
}
