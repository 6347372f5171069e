/*
 * DataReader that also reports the type loaded data should be parsed into, for the invoker
 * factory.
 */
package com.alibaba.cosmo.remote.invoker;

import com.alibaba.cosmo.remote.loader.DataParseException;
import com.alibaba.cosmo.remote.loader.DataReader;

import java.lang.reflect.Type;

public interface ResultReader extends DataReader {

	Type getActualType();

	/**
	 * Pass-through default with no actual type.
	 */
	public static final class None implements ResultReader {

		@Override
		public Type getActualType() {
			return null;
		}

		@Override
		public Object read(Object loadConfig, Object data) throws DataParseException {
			return data;
		}

	}
}
