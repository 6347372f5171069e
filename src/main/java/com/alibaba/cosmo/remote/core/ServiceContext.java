/*
 * Gives the default or a per-module environment, maps service classes to modules, and looks up
 * services.
 */
package com.alibaba.cosmo.remote.core;

public interface ServiceContext {
	Environment getEnvironment();

	Environment getEnvironment(String module);

	String findServiceModule(Class<?> service);

	Environment findEnvironment(Class<?> service);

	<T> T getService(Class<T> serviceClass);
}
