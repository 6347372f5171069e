/*
 * Contract for looking up the InterfaceInvokerFactory to use for a given service interface.
 */
package com.alibaba.cosmo.remote.core.spring;

import com.alibaba.cosmo.remote.core.proxy.InterfaceInvokerFactory;

public interface InterfaceInvokerFactoryResolver {

	InterfaceInvokerFactory getInterfaceInvokerFactory(Class<?> service);

}
