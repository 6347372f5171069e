/*
 * Fetches data of type D for a load config, failing with DataLoadException.
 */
package com.alibaba.cosmo.remote.loader;

public interface DataProxy<C, D> {

	D load(C loadConfig) throws DataLoadException;

}
