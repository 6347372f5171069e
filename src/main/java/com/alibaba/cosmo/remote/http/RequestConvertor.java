/*
 * Contract for turning an invoked method and its arguments directly into an HttpLoadConfig; None
 * is an abstract placeholder type.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.loader.http.HttpLoadConfig;

import java.lang.reflect.Method;

public interface RequestConvertor {
    HttpLoadConfig convert(Method invokeMethod, Object[] args);

    abstract class None implements RequestConvertor { }
}
