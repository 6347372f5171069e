/*
 * Builds a DataLoadInvoker for each call of a service method. createInvoker reads the method's
 * @ActualResult annotation to instantiate a ResultReader and take its target type. It then obtains
 * a DataLoader from the subclass-provided proxy and reader, cached per Method unless caching is
 * disabled. Finally it pairs that loader with a fresh load config from createLoadConfig, so
 * subclasses only supply the three create methods.
 */
package com.alibaba.cosmo.remote.invoker;

import com.alibaba.cosmo.remote.core.ServiceException;
import com.alibaba.cosmo.remote.core.proxy.InterfaceInvoker;
import com.alibaba.cosmo.remote.core.proxy.InterfaceInvokerFactory;
import com.alibaba.cosmo.remote.core.proxy.InvocationParam;
import com.alibaba.cosmo.remote.loader.DataLoader;
import com.alibaba.cosmo.remote.loader.DataProxy;
import com.alibaba.cosmo.remote.loader.DataReader;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class DataLoadInvokerFactory<C> implements InterfaceInvokerFactory {

	private final ConcurrentMap<Method, DataLoader> loaderCache = new ConcurrentHashMap<Method, DataLoader>();
	private boolean loaderCachingEnabled = true;

	public void setLoaderCachingEnabled(boolean loaderCachingEnabled) {
		this.loaderCachingEnabled = loaderCachingEnabled;
	}

	protected abstract DataProxy createDataProxy(InvocationParam param);

	protected abstract DataReader createDataReader(InvocationParam param, Type actualType);

	protected abstract C createLoadConfig(InvocationParam param);

	private DataLoader createDataLoader(InvocationParam param, Type actualType) {
		DataProxy dataProxy = createDataProxy(param);
		DataReader dataReader = createDataReader(param, actualType);

		return new DataLoader(dataProxy, dataReader);
	}

	private DataLoadInvoker createDataLoadInvoker(C dataConfig, DataLoader dataLoader,
	        ResultReader proxyReader) {
		return new DataLoadInvoker(dataConfig, dataLoader, proxyReader);
	}

	/**
	 * Instantiates the annotated reader class reflectively on every call, so it needs an
	 * accessible no-arg constructor; failures become ServiceException.
	 */
	private ResultReader findProxyReader(ActualResult ar) {
		Class<? extends ResultReader> clazz = ar.resultReader();
		ResultReader proxyReader;
		try {
			proxyReader = clazz.newInstance();
		} catch (Exception ex) {
			throw new ServiceException("error occur on new ProxyReader: " + clazz, ex);
		}
		return proxyReader;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final InterfaceInvoker createInvoker(InvocationParam param) {
		// Without @ActualResult both stay null, meaning no post-processing and no actual type
		// passed to createDataReader.
		Type actualType = null;
		ResultReader proxyReader = null;

		ActualResult ar = param.getMethod().getAnnotation(ActualResult.class);
		if (ar != null) {
			proxyReader = findProxyReader(ar);
			actualType = proxyReader.getActualType();
		}

		DataLoader dataLoader;
		if (!loaderCachingEnabled) {
			dataLoader = createDataLoader(param, actualType);
		} else {
			Method method = param.getMethod();
			// A cached loader is shared by all later invocations of the same method;
			// createDataProxy and createDataReader run only on a cache miss.
			dataLoader = loaderCache.get(method);

			if (dataLoader == null) {
				dataLoader = createDataLoader(param, actualType);
				// 并发时以先放入缓存的为准
				DataLoader temp = loaderCache.putIfAbsent(method, dataLoader);
				if (temp != null) {
					dataLoader = temp;
				}
			}
		}

		// The load config is built anew for each invocation and never cached.
		C dataConfig = createLoadConfig(param);
		return createDataLoadInvoker(dataConfig, dataLoader, proxyReader);
	}
}
