/*
 * Spring factory bean that publishes a proxy for one service interface, with itself as the proxy's
 * interceptor. Spring first injects the bean factory and class loader. afterPropertiesSet then
 * resolves the missing service context and invoker factory, copies converters from the
 * environments, and builds the proxy. getObject hands out that proxy, which is null until
 * afterPropertiesSet has run.
 */
package com.alibaba.cosmo.remote.core.spring;

import com.alibaba.cosmo.remote.core.Environment;
import com.alibaba.cosmo.remote.core.ServiceContext;
import com.alibaba.cosmo.remote.core.proxy.InterfaceInvokerInterceptor;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class InterfaceInvokerProxyFactoryBean extends InterfaceInvokerInterceptor
		implements FactoryBean<Object>, BeanClassLoaderAware, InitializingBean, BeanFactoryAware {

	/**
	 * Built once in afterPropertiesSet and returned by every getObject call.
	 */
	private Object serviceProxy;
	
	private BeanFactory beanFactory;

	public InterfaceInvokerProxyFactoryBean() {
	}

	public InterfaceInvokerProxyFactoryBean(Class<?> serviceInterface) {
		setServiceInterface(serviceInterface);
	}


	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (getServiceInterface() == null) {
			throw new IllegalArgumentException("Property 'serviceInterface' is required");
		}
		// Falls back to the single ServiceContext bean in the factory; a lookup failure is
		// reported with its cause.
		if (getServiceContext() == null){
			try {
				setServiceContext(beanFactory.getBean(ServiceContext.class));
			} catch (BeansException e){
				throw new IllegalArgumentException("Property 'serviceContext' is required", e);
			}
		}
		// An explicitly set invoker factory is kept; otherwise the factory is asked of the
		// context, but only when the context can resolve one.
		if (getInterfaceInvokerFactory() == null){
			if (getServiceContext() instanceof InterfaceInvokerFactoryResolver){
				InterfaceInvokerFactoryResolver ifr = (InterfaceInvokerFactoryResolver) getServiceContext();
				setInterfaceInvokerFactory(ifr.getInterfaceInvokerFactory(getServiceInterface()));
			}
		}
		// Runs after the context and invoker factory are settled, so the superclass sees them.
		super.afterPropertiesSet();
		
		// Converters come first from the context-wide environment.
		Environment env = getServiceContext().getEnvironment();
		setResultAnalyzer(env.getResultAnalyzer());
		setExceptionConvertor(env.getExceptionConvertor());
		setInvocationConvertor(env.getInvocationConvertor());
		
		// The service's own environment is applied second, so its setter calls come last and
		// overwrite those made from the context-wide environment.
		env = getServiceContext().findEnvironment(getServiceInterface());
		setResultAnalyzer(env.getResultAnalyzer());
		setExceptionConvertor(env.getExceptionConvertor());
		setInvocationConvertor(env.getInvocationConvertor());
		// The proxy exposes only the service interface, and every call goes through this
		// interceptor. It is loaded with the bean class loader that Spring supplies.
		serviceProxy = new ProxyFactory(getServiceInterface(), this).getProxy(getBeanClassLoader());
	}

	@Override
	public Object getObject() throws Exception {
		return this.serviceProxy;
	}

	@Override
	public Class<?> getObjectType() {
		return getServiceInterface();
	}

	@Override
	public boolean isSingleton() {
		// One proxy per bean, built once, so the same instance is handed out each time.
		return true;
	}

}
