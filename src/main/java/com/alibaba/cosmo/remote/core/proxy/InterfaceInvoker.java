/*
 * Carries out one prepared service call and returns its result.
 */
package com.alibaba.cosmo.remote.core.proxy;

public interface InterfaceInvoker {
	InvocationResult invoke();
}
