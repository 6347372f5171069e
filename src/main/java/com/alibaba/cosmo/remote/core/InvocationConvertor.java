/*
 * Rewrites an intercepted method invocation before the remote call is built from it.
 */
package com.alibaba.cosmo.remote.core;

import org.aopalliance.intercept.MethodInvocation;

public interface InvocationConvertor {
	MethodInvocation convert(MethodInvocation methodInvocation);
}
