/*
 * Per-thread holder for the raw result of the latest proxied call and for free-form properties;
 * the interceptor writes the result and code on the same thread reads it after the call.
 */
package com.alibaba.cosmo.remote.core.proxy;

import java.util.HashMap;
import java.util.Map;

public class InvocationContext {
	private static final ThreadLocal<InvocationContext> THREAD_CONTEXT = new ThreadLocal<InvocationContext>() {
		@Override
		protected synchronized InvocationContext initialValue() {
			return new InvocationContext();
		}
	};

	public static InvocationContext get() {
		return THREAD_CONTEXT.get();
	}

	/**
	 * Empties the current thread's context; the context object itself stays bound to the thread.
	 */
	public static void clearContext() {
		THREAD_CONTEXT.get().clear();
	}

	private Object actualInvocationResult;
	private Map<String, Object> properties = new HashMap<String, Object>();

	public void clear() {
		if (properties != null) {
			properties.clear();
		}
		actualInvocationResult = null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key) {
		return properties == null ? null : (T) properties.get(key);
	}

	public void setProperty(String key, Object value) {
		// The map is created again on demand if it is ever null.
		if (properties == null) {
			properties = new HashMap<String, Object>();
		}
		properties.put(key, value);
	}

	public Object getActualInvocationResult() {
		return actualInvocationResult;
	}

	void setActualInvocationResult(Object actualInvocationResult) {
		this.actualInvocationResult = actualInvocationResult;
	}
}
