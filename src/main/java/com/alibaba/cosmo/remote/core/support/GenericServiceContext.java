/*
 * Creates a JDK dynamic proxy for each service interface from its module's invoker factory and
 * keeps one proxy per class. Later calls get the cached instance.
 */
package com.alibaba.cosmo.remote.core.support;

import com.alibaba.cosmo.remote.core.ServiceException;
import com.alibaba.cosmo.remote.core.proxy.InterfaceInvokerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 动态创建<code>service</code>类型的<code>ServiceContext</code>实现.
 * 
 */
public class GenericServiceContext extends AbstractServiceContext {

	private final ConcurrentMap<Class<?>, Object>	serviceCache	= new ConcurrentHashMap<Class<?>, Object>();

	/**
	 * The factory is null when none is registered for the module. Constructor failures, including
	 * missing environments, are wrapped in ServiceException. The proxy is defined in this context
	 * class's loader.
	 */
	private Object createService(Class<?> service) {
		InterfaceInvokerFactory invokerFactory = findInterfaceInvokerFactory(service);
		ServiceJdkProxy proxy;
		try {
			proxy = new ServiceJdkProxy(this, service, invokerFactory);
		} catch (Exception ex) {
			throw new ServiceException("Error on creating service proxy", ex);
		}
		return proxy.getProxy(getClass().getClassLoader());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> T getServiceInternal(Class<T> service) {
		T result = (T) serviceCache.get(service);
		// Two threads may both build a proxy. putIfAbsent keeps the first one stored, and the
		// other is dropped, so every caller gets the same instance.
		if (result == null) {
			result = (T) createService(service);
			T temp = (T) serviceCache.putIfAbsent(service, result);
			if (temp != null) {
				result = temp;
			}
		}
		return result;
	}
}
