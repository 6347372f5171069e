/*
 * Converts a value of type T into another object; None is an abstract placeholder that cannot be
 * instantiated.
 */
package com.alibaba.cosmo.remote.http;

public interface RequestParamConvertor<T> {
    abstract class None implements RequestParamConvertor<Object> {}

    Object convert(T value);
}
