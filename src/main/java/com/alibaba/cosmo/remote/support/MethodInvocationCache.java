/*
 * Caches one computed value per reflective Method. Subclasses supply doFindObject, and findObject
 * computes and stores the value at most once per Method under the instance lock; later lookups
 * read the concurrent map without locking.
 */
package com.alibaba.cosmo.remote.support;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class MethodInvocationCache<T> {

    private final ConcurrentMap<Method, T> methodCache = new ConcurrentHashMap<Method, T>();

    protected abstract T doFindObject(Method method);

    protected synchronized T syncFindObject(Method method) {
        T result = this.methodCache.get(method);
        if (result == null) {
            result = doFindObject(method);
            // ConcurrentHashMap cannot hold null values, so a null from doFindObject fails here
            // with a clear message.
            if (result == null) {
                throw new NullPointerException("Can't cache null value.");
            }
            this.methodCache.put(method, result);
        }
        return result;
    }

    public final T findObject(Method method) {
        T result = this.methodCache.get(method);
        if (result == null) {
            result = syncFindObject(method);
        }
        return result;
    }
}
