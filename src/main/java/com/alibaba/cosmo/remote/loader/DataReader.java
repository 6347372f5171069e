/*
 * Converts raw data D into model M with the load config available; NONE returns data unchanged.
 */
package com.alibaba.cosmo.remote.loader;

public interface DataReader<M, D> {

	DataReader<Object, Object> NONE = new DataReader<Object, Object>() {

		@Override
		public Object read(Object loadConfig, Object data) throws DataParseException {
			return data;
		}

	};

	M read(Object loadConfig, D data) throws DataParseException;
}
