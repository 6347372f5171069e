/*
 * Registers a lazy InterfaceInvokerProxyFactoryBean definition for each service interface, during
 * Spring's registry post-processing phase. The constructor keeps only the map entries whose class
 * has @Service. postProcessBeanDefinitionRegistry then asks getServices for the map and registers
 * each entry. An entry's value is the bean name; when it is empty, a name is derived from the
 * @Service value and the interface's simple name. Subclasses can supply the map by overriding
 * getServices.
 */
package com.alibaba.cosmo.remote.core.spring;

import com.alibaba.cosmo.remote.core.support.Service;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.beans.factory.support.GenericBeanDefinition;

public class ServiceLoadProcessor implements BeanDefinitionRegistryPostProcessor {
	
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Name of the ServiceContext bean to inject. When it is null, each factory bean falls back to
	 * finding the context by type.
	 */
	private final String contextName;

	private final Map<Class<?>, String> services;

	private final BeanNameGenerator beanNameGenerator = new BeanNameGeneratorImpl();
	
	public ServiceLoadProcessor(Map<Class<?>, String> services) {
		this(null, services);
	}

	public ServiceLoadProcessor(String contextName, Map<Class<?>, String> services) {
		this.contextName = contextName;
		if (MapUtils.isEmpty(services)){
			this.services = Collections.emptyMap();
		} else {
			this.services = new LinkedHashMap<Class<?>, String>();
			for (Map.Entry<Class<?>, String> entry : services.entrySet()) {
				// A class without @Service is dropped with a warning instead of failing startup.
				if (entry.getKey().getAnnotation(Service.class) == null){
					logger.warn("[" + entry.getKey() + "] is not an actual service.");
				} else {
					this.services.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}
	
	protected Map<Class<?>, String> getServices(){
		return this.services;
	}
	
	/**
	 * Lazy init defers building the proxy until the bean is first requested. Constructor argument
	 * 0 carries the interface to the single-argument constructor, and the name generator reads it
	 * back from there.
	 */
	private BeanDefinition createServiceDefinitions(Class<?> serviceInterface){
		GenericBeanDefinition definition = new GenericBeanDefinition();
		definition.setLazyInit(true);
		definition.setAutowireMode(GenericBeanDefinition.AUTOWIRE_NO);
		definition.setBeanClass(InterfaceInvokerProxyFactoryBean.class);
		definition.getConstructorArgumentValues().addIndexedArgumentValue(0, serviceInterface);
		if (this.contextName != null){
			// The reference is resolved by bean name when the definition is instantiated.
			definition.getPropertyValues().add("serviceContext", new RuntimeBeanReference(this.contextName));
		}
		return definition;
	}
	
	private void registerServices(BeanDefinitionRegistry registry, Map<Class<?>, String> services){
		for (Map.Entry<Class<?>, String> entry : services.entrySet()) {
			BeanDefinition definition = createServiceDefinitions(entry.getKey());
			String beanName;
			// A null or empty name falls through to the generated name.
			if (StringUtils.isNotEmpty(entry.getValue())){
				beanName = entry.getValue();
			} else {
				beanName = this.beanNameGenerator.generateBeanName(definition, registry);
			}
			registry.registerBeanDefinition(beanName, definition);
		}
	}

	/**
	 * Nothing is done at this stage, since all the work happens when the registry is processed.
	 */
	@Override
	public final void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}

	@Override
	public final void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
		registerServices(registry, getServices());
	}
	
	/**
	 * Only valid for definitions built by createServiceDefinitions, since it casts to
	 * GenericBeanDefinition and reads constructor argument 0.
	 */
	private static class BeanNameGeneratorImpl implements BeanNameGenerator {

		@SuppressWarnings("unchecked")
		public String generateBeanName(BeanDefinition definition, BeanDefinitionRegistry registry) {
			GenericBeanDefinition bd = (GenericBeanDefinition) definition;
			Class<?> serviceType = (Class<?>) bd.getConstructorArgumentValues().getArgumentValue(0, Class.class).getValue();
			String serviceGroup = serviceType.getAnnotation(Service.class).value();
			// For example, @Service("order") on interface OrderService gives the name
			// "order-OrderService".
			return serviceGroup + '-' + serviceType.getSimpleName();
		}
		
	}

}
