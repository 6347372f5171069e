/*
 * Adds canDo, which reports whether this convertor handles a given reflective Type.
 */
package com.alibaba.cosmo.remote.http;

import java.lang.reflect.Type;

public interface TypedRequestParamConvertor<T> extends RequestParamConvertor<T> {
    boolean canDo(Type target);
}
