/*
 * Builds an invoker for one call from its method, arguments and context.
 */
package com.alibaba.cosmo.remote.core.proxy;

public interface InterfaceInvokerFactory {
	InterfaceInvoker createInvoker(InvocationParam param);
}
