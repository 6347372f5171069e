/*
 * Base for builders that turn an invocation of one service method into a per-call configuration
 * object. Before the first build, initialize runs once: it requires @Service on the method's
 * declaring class and, if a subclass names a RawResultHandler type, records which parameter holds
 * it. build then checks that the invocation targets the same method and delegates to
 * createDataConfig, while getRawResultHandler uses the recorded index to pick the handler out of
 * the call arguments.
 */
package com.alibaba.cosmo.remote.invoker;

import com.alibaba.cosmo.remote.core.proxy.InvocationParam;
import com.alibaba.cosmo.remote.core.support.Service;

import java.lang.reflect.Method;

public abstract class DataLoadConfigBuilder<DataConfig> {

	/**
	 * -1 means no handler parameter; it is set only during initialization.
	 */
	private int rawResultHandlerIndex = -1;
	protected final Method serviceMethod;
	protected final Class<?> serviceClass;

	/**
	 * Volatile so the double-checked test in initialize sees initialization completed by another
	 * thread.
	 */
	private volatile boolean needInitialize = true;

	protected DataLoadConfigBuilder(Method serviceMethod) {
		this.serviceMethod = serviceMethod;
		this.serviceClass = serviceMethod.getDeclaringClass();
	}

	public final Method getServiceMethod() {
		return serviceMethod;
	}

	public final Class<?> getServiceClass() {
		return serviceMethod.getDeclaringClass();
	}

	protected final int getRawResultHandlerIndex() {
		return rawResultHandlerIndex;
	}

	public boolean hasRawResultHandler() {
		return rawResultHandlerIndex != -1;
	}

	protected void doInitialize() {
		Service service = serviceClass.getAnnotation(Service.class);
		if (service == null) {// 必须在service class上标记注解
			throw new IllegalArgumentException(
					"No Annotation Service on service class: " + serviceClass);
		}

		Class<? extends RawResultHandler<?, ?>> rawResultHandlerType = getRawResultHandlerType();
		if (rawResultHandlerType != null) {
			this.rawResultHandlerIndex = findRawResultHandlerIndex(rawResultHandlerType);
		}
	}

	public final void initialize() {
		if (needInitialize) {
			synchronized (this) {
				if (needInitialize) {
					doInitialize();
					needInitialize = false;
				}
			}
		}
	}

	protected Class<? extends RawResultHandler<?, ?>> getRawResultHandlerType() {
		return null;
	}

	/**
	 * Returns the index of the only parameter assignable to the type, or -1 if none; parameters
	 * (String, MyHandler, int) give 1. A second match sets the -2 marker and stops the scan, which
	 * becomes an exception.
	 */
	protected final int findRawResultHandlerIndex(Class<? extends RawResultHandler<?, ?>> rawResultHandlerType) {
		Class<?>[] paramClasses = serviceMethod.getParameterTypes();
		int index = -1;
		for (int i = 0; i < paramClasses.length; i++) {
			Class<?> clazz = paramClasses[i];
			if (rawResultHandlerType.isAssignableFrom(clazz)) {
				if (index > -1) {
					index = -2;
					break;
				} else {
					index = i;
				}
			}
		}

		if (index == -2) {
			throw new IllegalArgumentException(
					"The RawResultHandler parameter could have but one.");
		}

		return index;
	}

	@SuppressWarnings("unchecked")
	public final <T extends RawResultHandler<?, ?>> T getRawResultHandler(Object[] args) {
		return (T) (hasRawResultHandler() ? args[rawResultHandlerIndex] : null);
	}

	protected abstract DataConfig createDataConfig(InvocationParam param);

	public final DataConfig build(InvocationParam param) {
		if (!serviceMethod.equals(param.getMethod())) {
			throw new IllegalArgumentException("Not match method.");
		}

		if (needInitialize) {// 尚未初始化时在此初始化
			initialize();
		}

		return createDataConfig(param);
	}

}
