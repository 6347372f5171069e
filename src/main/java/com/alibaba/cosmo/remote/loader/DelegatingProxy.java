/*
 * DataProxy that forwards each load to a delegate, which can be swapped through setDelegate.
 */
package com.alibaba.cosmo.remote.loader;

public class DelegatingProxy<C, D> implements DataProxy<C, D> {

	private DataProxy<C, D> delegate;

	/**
	 * Leaves delegate null, so setDelegate must run before load.
	 */
	public DelegatingProxy() {
	}

	public DelegatingProxy(DataProxy<C, D> delegate) {
		this.setDelegate(delegate);
	}

	protected DataProxy<C, D> getDelegate() {
		return delegate;
	}

	public void setDelegate(DataProxy<C, D> delegate) {
		this.delegate = delegate;
	}

	@Override
	public D load(C loadConfig) throws DataLoadException {
		return delegate.load(loadConfig);
	}

}
