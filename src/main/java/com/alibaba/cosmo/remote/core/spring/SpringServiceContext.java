/*
 * ServiceContext that takes service instances from the Spring bean factory. It also lets factory
 * beans ask it for each interface's invoker factory. createServiceBean checks a context and a
 * service, then builds a factory bean for that service outside bean definitions.
 */
package com.alibaba.cosmo.remote.core.spring;

import com.alibaba.cosmo.remote.core.ServiceContext;
import com.alibaba.cosmo.remote.core.proxy.InterfaceInvokerFactory;
import com.alibaba.cosmo.remote.core.support.AbstractServiceContext;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.FactoryBean;

public class SpringServiceContext extends AbstractServiceContext implements InterfaceInvokerFactoryResolver, BeanFactoryAware {

	private BeanFactory beanFactory;
	
	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	@Override
	protected <T> T getServiceInternal(Class<T> service) {
		// A lookup by type, so exactly one matching bean is expected.
		return this.beanFactory.getBean(service);
	}

	@Override
	public InterfaceInvokerFactory getInterfaceInvokerFactory(Class<?> service) {
		// This is what InterfaceInvokerProxyFactoryBean calls when no invoker factory was set on
		// it.
		return findInterfaceInvokerFactory(service);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> FactoryBean<T> createServiceBean(Class<T> service, ServiceContext serviceContext){
		// The context must be a resolver, because the factory bean relies on it to find the
		// invoker factory.
		if (!(serviceContext instanceof InterfaceInvokerFactoryResolver)){
			throw new IllegalArgumentException("The 'serviceContext' must be a InterfaceInvokerFactoryResolver.");
		}
		String module = serviceContext.findServiceModule(service);
		if (module == null){
			throw new IllegalArgumentException("Class [" + service + "] is not an actual service.");
		}
		// Checked here so that a missing environment fails at creation rather than later, in
		// afterPropertiesSet.
		if (serviceContext.getEnvironment(module) == null){
			throw new IllegalArgumentException("Can't find Environment with module[" + module + "] on service[" + service + "].");
		}
		InterfaceInvokerProxyFactoryBean bean = new InterfaceInvokerProxyFactoryBean();
		bean.setServiceInterface(service);
		bean.setServiceContext(serviceContext);
		// The caller must still call afterPropertiesSet before getObject returns a proxy.
		return (FactoryBean<T>) (FactoryBean<?>) bean;
	}
	
}
