/*
 * Abstract ResultReader whose actual type is the first type SdkUtils reports for the concrete
 * subclass's generic superclass, computed once at construction and fixed afterwards.
 */
package com.alibaba.cosmo.remote.invoker;

import com.alibaba.cosmo.remote.core.SdkUtils;

import java.lang.reflect.Type;

public abstract class AutoDetectResultReader<M> implements ResultReader {

	private final Type actualType;

	public AutoDetectResultReader() {
		actualType = SdkUtils.getGenericTypesFromSuperClass(getClass())[0];
	}

	@Override
	public final Type getActualType() {
		return actualType;
	}

}
