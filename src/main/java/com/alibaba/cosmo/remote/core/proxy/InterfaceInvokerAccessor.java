/*
 * Holds the service context and invoker factory the interceptor needs and checks at startup that
 * both are set. It turns an intercepted call into an InterfaceInvoker, and turns that invoker's
 * result back into a plain value.
 */
package com.alibaba.cosmo.remote.core.proxy;

import com.alibaba.cosmo.remote.core.ServiceContext;

import org.aopalliance.intercept.MethodInvocation;

public class InterfaceInvokerAccessor extends InterfaceAccessor {
	private ServiceContext serviceContext;
	private InterfaceInvokerFactory interfaceInvokerFactory;

	public ServiceContext getServiceContext() {
		return serviceContext;
	}

	public void setServiceContext(ServiceContext serviceContext) {
		this.serviceContext = serviceContext;
	}

	public InterfaceInvokerFactory getInterfaceInvokerFactory() {
		return interfaceInvokerFactory;
	}

	public void setInterfaceInvokerFactory(InterfaceInvokerFactory interfaceInvokerFactory) {
		this.interfaceInvokerFactory = interfaceInvokerFactory;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// The parent's checks run first; both properties here must be set before any call is
		// proxied.
		super.afterPropertiesSet();
		if (getServiceContext() == null) {
			throw new IllegalArgumentException("Property 'serviceContext' is required");
		}

		if (getInterfaceInvokerFactory() == null) {
			throw new IllegalArgumentException("Property 'interfaceInvokerFactory' is required");
		}
	}

	protected InterfaceInvoker createInterfaceInvocation(MethodInvocation methodInvocation) {
		// The interceptor passes the invocation after any InvocationConvertor rewrite, so the
		// factory sees the rewritten method and arguments.
		InvocationParam param = new InvocationParam(methodInvocation.getMethod(), methodInvocation.getArguments(), getServiceContext());
		return getInterfaceInvokerFactory().createInvoker(param);
	}

	protected Object recreateInvocationResult(InvocationResult result) throws Throwable {
		// Overridable hook; anything recreate throws reaches the interceptor, which wraps it.
		return result.recreate();
	}
}
