/*
 * Bundle of method, arguments and service context handed to the invoker factory for one call.
 */
package com.alibaba.cosmo.remote.core.proxy;

import com.alibaba.cosmo.remote.core.ServiceContext;

import java.lang.reflect.Method;
import java.util.Arrays;

public class InvocationParam {
	private final Method method;
	private final Object[] arguments;
	private final ServiceContext serviceContext;

	public InvocationParam(Method method, Object[] arguments, ServiceContext serviceContext) {
		this.method = method;
		// The array is kept as passed, not copied.
		this.arguments = arguments;
		this.serviceContext = serviceContext;
	}

	public Method getMethod() {
		return method;
	}

	public Object[] getArguments() {
		return arguments;
	}

	public ServiceContext getServiceContext() {
		return serviceContext;
	}

	@Override
	public String toString() {
		// Prints the arguments element by element, e.g. {method: ..., arguments: [1, abc]}.
		return "{method: " + method + ", arguments: " + Arrays.toString(arguments) + "}";
	}
}
