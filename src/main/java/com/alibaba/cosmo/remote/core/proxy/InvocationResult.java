package com.alibaba.cosmo.remote.core.proxy;

/**
 * The outcome of one call: either its result or the exception it failed with.
 */
public class InvocationResult {
	private final Object result;
	/**
	 * At most one of result and failure is set; a null result with no failure is a call that
	 * returned null.
	 */
	private final Exception failure;

	public InvocationResult(Object result) {
		this.result = result;
		this.failure = null;
	}

	public InvocationResult(Exception failure) {
		this.result = null;
		this.failure = failure;
	}

	/**
	 * Returns the result, or throws the failure the call ended with.
	 */
	public Object recreate() throws Exception {
		if (failure != null) {
			// Rethrown as is, so the caller sees the original exception type.
			throw failure;
		}
		return result;
	}
}
