/*
 * Keeps per-module environments and invoker factories, each keyed by module name, plus a default
 * entry under a fixed key used by the no-argument accessors. A service interface's module comes
 * from its Service annotation, and the result is cached per class. getService accepts only
 * annotated interfaces and passes them to the subclass's getServiceInternal. findEnvironment and
 * findInterfaceInvokerFactory resolve the module first and then look it up in the maps.
 * checkEnvironments tests each registered environment's availability on a background thread and
 * reports only through the log.
 */
package com.alibaba.cosmo.remote.core.support;

import com.alibaba.cosmo.remote.core.Environment;
import com.alibaba.cosmo.remote.core.ServiceContext;
import com.alibaba.cosmo.remote.core.ServiceException;
import com.alibaba.cosmo.remote.core.proxy.InterfaceInvokerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实现<code>ServiceContext</code>的基本功能.
 * 
 */
public abstract class AbstractServiceContext implements ServiceContext {

	private static final Logger				LOGGER		= LoggerFactory.getLogger(AbstractServiceContext.class);
	/**
	 * Key under which getEnvironment(), setEnvironment and registerInvokerFactory(factory) store
	 * and read their default entry.
	 */
	private static final String				KEY_DEFAULT	= "";

	private final Map<String, Environment>	environments;
	/**
	 * A concurrent map so findServiceModule can fill it with putIfAbsent. Only annotated classes
	 * are stored, so an unannotated class is looked up again on every call.
	 */
	private final ConcurrentMap<Class<?>, String>		serviceModuleCache;
	private final Map<String, InterfaceInvokerFactory>	moduleInvokerFactoryCache;

	public AbstractServiceContext() {
		this.environments = new HashMap<String, Environment>();
		this.serviceModuleCache = new ConcurrentHashMap<Class<?>, String>();
		this.moduleInvokerFactoryCache = new HashMap<String, InterfaceInvokerFactory>();
	}

	public Environment getEnvironment() {
		return getEnvironment(KEY_DEFAULT);
	}

	public void setEnvironment(Environment environment) {
		addEnvironment(KEY_DEFAULT, environment);
	}

	public Environment getEnvironment(String module) {
		return environments.get(module);
	}

	/**
	 * Rejects a null module or environment; adding the same module again replaces the earlier
	 * environment.
	 */
	public void addEnvironment(String module, Environment environment) {
		if (module == null) {
			throw new IllegalArgumentException("module can't null");
		}
		if (environment == null) {
			throw new IllegalArgumentException("environment can't null");
		}
		environments.put(module, environment);
	}

	public void addEnvironment(NamedEnvironment environment) {
		addEnvironment(environment.getName(), environment);
	}

	/**
	 * Replaces every environment. A null map leaves none. Each entry goes through addEnvironment,
	 * so a null key or value throws midway and keeps the entries added before it.
	 */
	public void setModuleEnviroments(Map<String, Environment> environments) {
		this.environments.clear();
		if (environments != null) {
			for (Map.Entry<String, Environment> entry : environments.entrySet()) {
				addEnvironment(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Returns a copy, so callers can't change the registry through the list.
	 */
	protected List<Environment> getEnvironments() {
		return new ArrayList<Environment>(environments.values());
	}

	public void registerInvokerFactory(InterfaceInvokerFactory invokerFactory) {
		registerInvokerFactory(KEY_DEFAULT, invokerFactory);
	}

	public void registerInvokerFactory(String module, InterfaceInvokerFactory invokerFactory) {
		if (module == null) {
			throw new IllegalArgumentException("module can't null");
		}
		if (invokerFactory == null) {
			throw new IllegalArgumentException("invoker factory can't null");
		}
		moduleInvokerFactoryCache.put(module, invokerFactory);
	}

	/**
	 * Replaces every factory with the same rules as setModuleEnviroments: null clears, and a null
	 * key or value throws partway through.
	 */
	public void setInvokerFactories(Map<String, InterfaceInvokerFactory> invokerFactories) {
		moduleInvokerFactoryCache.clear();
		if (invokerFactories != null) {
			for (Map.Entry<String, InterfaceInvokerFactory> entry : invokerFactories.entrySet()) {
				registerInvokerFactory(entry.getKey(), entry.getValue());
			}
		}
	}

	protected final Service findServiceAnnotation(Class<?> service) {
		return service.getAnnotation(Service.class);
	}

	/**
	 * Returns null for a class without the annotation. An empty annotation value throws
	 * IllegalStateException and is never cached, so it throws on every call.
	 */
	public final String findServiceModule(Class<?> service) {
		String module = serviceModuleCache.get(service);
		if (module == null) {
			Service annotation = findServiceAnnotation(service);
			if (annotation != null) {
				module = annotation.value();
				if (module.isEmpty()) {
					throw new IllegalStateException("module can't be empty");
				}
				// If another thread stored a module first, its string wins, so all callers get the
				// same cached value.
				String temp = serviceModuleCache.putIfAbsent(service, module);
				if (temp != null) {
					module = temp;
				}
			}
		}
		return module;
	}

	protected final boolean isService(Class<?> service) {
		return findServiceModule(service) != null;
	}

	/**
	 * Null when the class isn't annotated, and also when no environment is registered under its
	 * module.
	 */
	public final Environment findEnvironment(Class<?> service) {
		String module = findServiceModule(service);
		return module == null ? null : getEnvironment(module);
	}

	public InterfaceInvokerFactory findInterfaceInvokerFactory(Class<?> service) {
		String module = findServiceModule(service);
		return module == null ? null : moduleInvokerFactoryCache.get(module);
	}

	protected abstract <T> T getServiceInternal(Class<T> service);

	/**
	 * Throws ServiceException for unannotated classes, so getServiceInternal only ever receives
	 * annotated interfaces.
	 */
	public final <T> T getService(Class<T> service) {
		if (!isService(service)) {
			throw new ServiceException("not serive: " + service);
		}
		return getServiceInternal(service);
	}

	public void checkEnvironments() {
		// Copies the values on the caller's thread, so the checker iterates a snapshot rather than
		// the live map.
		List<Environment> temp = new ArrayList<Environment>(environments.values());
		Runnable target = new CheckRunnable(temp);
		Thread thread = new Thread(target, "check environment thread");
		// Returns at once; availability results appear only in the log.
		thread.start();
	}

	private static class CheckRunnable implements Runnable {

		private final List<Environment> environments;

		public CheckRunnable(List<Environment> environments) {
			this.environments = environments;
		}

		/**
		 * Checks each environment in turn. Exceptions are caught per environment, so one failing
		 * check doesn't stop the rest.
		 */
		public void run() {
			for (Environment environment : environments) {
				String name;
				if (environment instanceof NamedEnvironment) {
					name = ((NamedEnvironment) environment).getName();
				} else {
					name = environment.toString();
				}
				try {
					boolean result = environment.isAvailable();
					if (result) {
						LOGGER.info("environment[{}] is availabel", name);
					} else {
						LOGGER.warn("environment[{}] is not availabel", name);
					}
				} catch (Exception ex) {
					LOGGER.error("error occur on check environment: " + name, ex);
				}
			}
		}

	}

}
