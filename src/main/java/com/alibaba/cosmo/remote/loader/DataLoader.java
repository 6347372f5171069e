/*
 * Loads data through a single DataProxy and remembers the last load config so load() can repeat
 * it. The two-argument constructor wraps a proxy and a reader into one proxy that fetches raw data
 * and then converts it.
 */
package com.alibaba.cosmo.remote.loader;

/**
 * 不支持多线程，使用时需要注意
 * 
 *
 * @param <M> 最终的数据模型
 */
public class DataLoader<C, M> {

	private static class WrapperProxy<M, C, T> implements DataProxy<C, M> {

		private final DataProxy<C, T> proxy;
		private final DataReader<M, T> reader;

		public WrapperProxy(DataProxy<C, T> proxy, DataReader<M, T> reader) {
			this.proxy = proxy;
			this.reader = reader;
		}

		@Override
		public M load(C loadConfig) throws DataLoadException {
			T data = proxy.load(loadConfig);
			return reader.read(loadConfig, data);
		}
	}

	private final DataProxy<C, M> proxy;
	private C lastLoadConfig;// 可能为null

	public DataLoader(DataProxy<C, M> proxy) {
		this.proxy = proxy;
	}

	public <T> DataLoader(DataProxy<C, T> proxy, DataReader<M, T> reader) {
		this(new WrapperProxy<M, C, T>(proxy, reader));
	}

	public C getLastLoadConfig() {
		return lastLoadConfig;
	}

	protected void setLastLoadConfig(C lastLoadConfig) {
		this.lastLoadConfig = lastLoadConfig;
	}

	public M load() throws DataLoadException {
		return load(lastLoadConfig);
	}

	public M load(C loadConfig) throws DataLoadException {
		// Recorded before loading, so it holds this config even when the load fails.
		this.lastLoadConfig = loadConfig;
		return loadData(loadConfig);
	}

	/**
	 * Override point between recording the config and calling the proxy.
	 */
	protected M loadData(C loadConfig) throws DataLoadException {
		return proxy.load(loadConfig);
	}
}
