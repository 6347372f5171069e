/*
 * Contract for building a request HttpEntity from an invoked method and its arguments; None is an
 * abstract placeholder type.
 */
package com.alibaba.cosmo.remote.http;

import java.lang.reflect.Method;

import org.apache.http.HttpEntity;

public interface RequestEntityConvertor {
    HttpEntity convert(Method invokeMethod, Object[] args);

    abstract class None implements RequestEntityConvertor { }
}
