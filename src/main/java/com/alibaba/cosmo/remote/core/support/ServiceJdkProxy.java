/*
 * Serves as the invocation handler for a service interface's proxy, wrapping an
 * InterfaceInvokerInterceptor configured from the service context. getProxy builds a JDK proxy
 * that implements only that interface. Each call on the proxy is wrapped as a MethodInvocation and
 * handed to the interceptor, which produces the result.
 */
package com.alibaba.cosmo.remote.core.support;

import com.alibaba.cosmo.remote.core.Environment;
import com.alibaba.cosmo.remote.core.ServiceContext;
import com.alibaba.cosmo.remote.core.proxy.InterfaceInvokerFactory;
import com.alibaba.cosmo.remote.core.proxy.InterfaceInvokerInterceptor;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ServiceJdkProxy implements InvocationHandler {

	private static final Logger						LOGGER							= LoggerFactory.getLogger(ServiceJdkProxy.class);

	private final InterfaceInvokerInterceptor		interfaceInvokerInterceptor;

	ServiceJdkProxy(ServiceContext serviceContext, Class<?> serviceInterface,
			InterfaceInvokerFactory invokerFactory) throws Exception {
		interfaceInvokerInterceptor = new InterfaceInvokerInterceptor();
		interfaceInvokerInterceptor.setServiceContext(serviceContext);
		interfaceInvokerInterceptor.setServiceInterface(serviceInterface);
		interfaceInvokerInterceptor.setInterfaceInvokerFactory(invokerFactory);
		// The default environment's analyzer and convertors are applied first, then the module
		// environment's. If either environment is missing, env is null and the call throws
		// NullPointerException, which GenericServiceContext.createService wraps in
		// ServiceException.
		Environment env = serviceContext.getEnvironment();
		interfaceInvokerInterceptor.setResultAnalyzer(env.getResultAnalyzer());
		interfaceInvokerInterceptor.setExceptionConvertor(env.getExceptionConvertor());
		interfaceInvokerInterceptor.setInvocationConvertor(env.getInvocationConvertor());
		env = serviceContext.findEnvironment(serviceInterface);
		interfaceInvokerInterceptor.setResultAnalyzer(env.getResultAnalyzer());
		interfaceInvokerInterceptor.setExceptionConvertor(env.getExceptionConvertor());
		interfaceInvokerInterceptor.setInvocationConvertor(env.getInvocationConvertor());
		// Called after all setters, so initialisation sees the module environment's values.
		interfaceInvokerInterceptor.afterPropertiesSet();
	}

	public Object getProxy(ClassLoader classLoader) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(
					"Creating JDK dynamic proxy: service interface is "
							+ interfaceInvokerInterceptor.getServiceInterface());
		}
		// Under JDK proxy rules, calls to equals, hashCode and toString also reach invoke, and so
		// the interceptor.
		return Proxy.newProxyInstance(classLoader,
				new Class<?>[] { interfaceInvokerInterceptor.getServiceInterface() }, this);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return interfaceInvokerInterceptor.invoke(new InterceptedMethodInvocation(method, args));
	}

	/**
	 * Carries only the method and arguments; there is no target object, so getThis returns null.
	 */
	private static class InterceptedMethodInvocation implements MethodInvocation {

		private final Method	method;
		private final Object[]	arguments;

		InterceptedMethodInvocation(Method method, Object[] arguments) {
			this.method = method;
			this.arguments = arguments;
		}

		public Object[] getArguments() {
			return arguments;
		}

		public Object proceed() throws Throwable {
			return new UnsupportedOperationException();
		}

		public Object getThis() {
			return null;
		}

		public AccessibleObject getStaticPart() {
			return method;
		}

		public Method getMethod() {
			return method;
		}
	}
}
