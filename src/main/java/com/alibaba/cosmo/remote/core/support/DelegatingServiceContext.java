/*
 * Wraps another ServiceContext and forwards each method it implements to it unchanged. Subclasses
 * can reach the target through getDelegate and override single calls.
 */
package com.alibaba.cosmo.remote.core.support;

import com.alibaba.cosmo.remote.core.Environment;
import com.alibaba.cosmo.remote.core.ServiceContext;

/**
 * 委托给目标<code>ServiceContext</code>操作的<code>ServiceContext</code>.
 * 
 */
public class DelegatingServiceContext implements ServiceContext {

	private ServiceContext	delegate;

	public DelegatingServiceContext(ServiceContext delegate) {
		// Rejecting null here means later forwarded calls never meet a missing delegate.
		if (delegate == null) {
			throw new IllegalArgumentException("delegate can't be null");
		}
		this.delegate = delegate;
	}

	protected ServiceContext getDelegate() {
		return delegate;
	}

	public Environment getEnvironment() {
		return delegate.getEnvironment();
	}

	public Environment getEnvironment(String module) {
		return delegate.getEnvironment(module);
	}

	public String findServiceModule(Class<?> service) {
		return delegate.findServiceModule(service);
	}

	public Environment findEnvironment(Class<?> service) {
		return delegate.findEnvironment(service);
	}

	public <T> T getService(Class<T> requiredType) {
		return delegate.getService(requiredType);
	}

}
