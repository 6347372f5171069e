/*
 * Finds service classes by scanning packages instead of taking a fixed map. For each configured
 * package it lists every .class resource on the classpath. It reads each class name, loads the
 * class and keeps it only if it carries @Service. The classes found are handed to the superclass,
 * which turns each one into a proxy bean definition with a generated name.
 */
package com.alibaba.cosmo.remote.core.spring;

import com.alibaba.cosmo.remote.core.ServiceException;
import com.alibaba.cosmo.remote.core.support.Service;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

public class ServiceAutoLoadProcessor extends ServiceLoadProcessor implements ResourceLoaderAware {

	/**
	 * Base packages to scan. These must be set before the registry is post-processed.
	 */
	private Set<String> servicePackages;
	
	/**
	 * This and the pattern resolver stay null until setResourceLoader runs, and scanning needs
	 * both.
	 */
	private MetadataReaderFactory metadataReaderFactory;
	
	private ResourcePatternResolver resourcePatternResolver;

	public ServiceAutoLoadProcessor() {
		this(null);
	}

	public ServiceAutoLoadProcessor(String contextName) {
		// A null map is passed because services come from scanning. The superclass stores an empty
		// map, and getServices is overridden below.
		super(contextName, null);
	}

	public Set<String> getServicePackages() {
		return this.servicePackages;
	}

	public void setServicePackages(Set<String> servicePackages) {
		this.servicePackages = servicePackages;
	}

	@Override
	public void setResourceLoader(ResourceLoader resourceLoader) {
		this.metadataReaderFactory = new CachingMetadataReaderFactory(resourceLoader);
		this.resourcePatternResolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
	}

	protected Class<?> findServiceClass(Resource resource) throws IOException, ClassNotFoundException {
		MetadataReader metadataReader = this.metadataReaderFactory.getMetadataReader(resource);
		String className = metadataReader.getClassMetadata().getClassName();
		Class<?> clazz = Class.forName(className);
		return clazz.getAnnotation(Service.class) == null ? null : clazz;
	}

	/**
	 * Unreadable resources are skipped with a trace message. Any failure while reading or loading
	 * a readable one is wrapped in BeanDefinitionStoreException, which ends the whole scan.
	 */
	private void findServiceClasses(Resource resource, List<Class<?>> candidates, boolean traceEnabled) {
		if (resource.isReadable()){
			try {
				Class<?> service = findServiceClass(resource);
				if (service != null){
					candidates.add(service);
				} else {
					if (traceEnabled){
						logger.trace("Ignored because not matching any filter: " + resource);
					}
				}
			} catch (Exception ex){
				throw new BeanDefinitionStoreException(
					"Failed to read candidate component class: " + resource, ex);
			}
		} else {
			if (traceEnabled){
				logger.trace("Ignored because not readable: " + resource);
			}
		}
	}

	private List<Class<?>> findServiceClasses(String basePackage) {
		List<Class<?>> candidates = new LinkedList<Class<?>>();
		try {
			String packageSearchPath = "classpath*:" + ClassUtils.convertClassNameToResourcePath(basePackage) + "/**/*.class";
			Resource[] resources = this.resourcePatternResolver.getResources(packageSearchPath);
			boolean traceEnabled = logger.isTraceEnabled();
			for (Resource resource : resources) {
				if (traceEnabled){
					logger.trace("Scanning " + resource);
				}
			    findServiceClasses(resource, candidates, traceEnabled);
			}
		} catch (IOException ex){
			throw new ServiceException("I/O failure during classpath scanning", ex);
		}
		return candidates;
	}

	@Override
	protected final Map<Class<?>, String> getServices() {
		Set<String> basePackages = getServicePackages();
		Map<Class<?>, String> services = new LinkedHashMap<Class<?>, String>();
		for (String basePackage : basePackages) {
			List<Class<?>> definitions = findServiceClasses(basePackage);
			for (Class<?> definition : definitions) {
				// A null name makes the superclass generate the bean name. The map is keyed by
				// class, so a class found under two overlapping packages is registered once.
				services.put(definition, null);
			}
		}
		return services;
	}

}
