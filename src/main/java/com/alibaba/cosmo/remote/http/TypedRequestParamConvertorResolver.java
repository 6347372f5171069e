/*
 * Maps a reflective Type to a typed request-parameter convertor.
 */
package com.alibaba.cosmo.remote.http;

import java.lang.reflect.Type;

public interface TypedRequestParamConvertorResolver {
    TypedRequestParamConvertor<?> getTypedRequestParamConvertor(Type type);
}
