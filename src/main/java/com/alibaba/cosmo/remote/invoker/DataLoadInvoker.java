/*
 * Runs one prepared load: the loader fetches data with the stored config, an optional ResultReader
 * post-processes it, and processResult wraps the outcome. Any Exception from loading or reading
 * comes back as a failed InvocationResult instead of being thrown.
 */
package com.alibaba.cosmo.remote.invoker;

import com.alibaba.cosmo.remote.core.proxy.InterfaceInvoker;
import com.alibaba.cosmo.remote.core.proxy.InvocationResult;
import com.alibaba.cosmo.remote.loader.DataLoader;
import com.alibaba.cosmo.remote.loader.DataReader;

public class DataLoadInvoker implements InterfaceInvoker {

	private final Object loadConfig;
	private final DataLoader dataLoader;
	private final DataReader resultReader;

	public DataLoadInvoker(Object loadConfig, DataLoader dataLoader, DataReader resultReader) {
		this.loadConfig = loadConfig;
		this.dataLoader = dataLoader;
		this.resultReader = resultReader;
	}

	protected Object getLoadCofing() {
		return loadConfig;
	}

	protected InvocationResult processResult(Object result) {
		return new InvocationResult(result);
	}

	@Override
	public final InvocationResult invoke() {
		Object result;
		try {
			result = dataLoader.load(loadConfig);
			if (resultReader != null) {
				result = resultReader.read(loadConfig, result);
			}
		} catch (Exception ex) {
			return new InvocationResult(ex);
		}

		// Called outside the try, so exceptions from an overriding processResult propagate to the
		// caller.
		return this.processResult(result);
	}

}
