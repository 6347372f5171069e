/*
 * Carries the interface a proxy implements and the class loader it is built in, and checks the
 * interface once both setters have run.
 */
package com.alibaba.cosmo.remote.core.proxy;

import com.alibaba.cosmo.remote.core.SdkUtils;

/**
 * Holds the service interface a proxy stands for and the class loader the proxy is made in.
 */
public class InterfaceAccessor {
	private Class<?> serviceInterface;
	/**
	 * Starts as SdkUtils' default loader, so setting it is optional.
	 */
	private ClassLoader beanClassLoader = SdkUtils.getDefaultClassLoader();

	public Class<?> getServiceInterface() {
		return serviceInterface;
	}

	public void setServiceInterface(Class<?> serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public ClassLoader getBeanClassLoader() {
		return beanClassLoader;
	}

	public void setBeanClassLoader(ClassLoader beanClassLoader) {
		this.beanClassLoader = beanClassLoader;
	}

	/**
	 * Call after the setters: a null class or a class that is not an interface is refused here
	 * with IllegalArgumentException.
	 */
	public void afterPropertiesSet() throws Exception {
		if (getServiceInterface() == null) {
			throw new IllegalArgumentException("Property 'serviceInterface' is required");
		}
		if (!getServiceInterface().isInterface()) {
			throw new IllegalArgumentException("'serviceInterface' must be an interface");
		}
	}
}
