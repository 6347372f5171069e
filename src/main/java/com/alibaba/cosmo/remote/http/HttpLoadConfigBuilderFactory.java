/*
 * Creates and caches one HttpLoadConfigBuilder per reflected method. Each builder is made by
 * doCreate, given the two resolvers and then initialized. A builder gets whatever resolver
 * references are set at the moment it is created, so the resolvers should be set before getBuilder
 * is first called.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.core.proxy.InvocationParam;
import com.alibaba.cosmo.remote.support.MethodInvocationCache;
import com.alibaba.cosmo.remote.support.ObjectMapperResolver;

import java.lang.reflect.Method;

/**
 * HttpLoadConfigBuilder创建工厂
 */
public class HttpLoadConfigBuilderFactory {
    private final HttpLoadConfigBuilderCache cache = new HttpLoadConfigBuilderCache();
    private ObjectMapperResolver objectMapperResolver;
    private TypedRequestParamConvertorResolver typedRequestParamConvertorResolver;

    public void setObjectMapperResolver(final ObjectMapperResolver objectMapperResolver) {
        this.objectMapperResolver = objectMapperResolver;
    }

    public void setTypedRequestParamConvertorResolver(final TypedRequestParamConvertorResolver typedRequestParamConvertorResolver) {
        this.typedRequestParamConvertorResolver = typedRequestParamConvertorResolver;
    }

    /**
     * Override point for supplying a builder subclass; create still applies the resolvers and
     * calls initialize.
     */
    protected HttpLoadConfigBuilder doCreate(final Method method) {
        return new HttpLoadConfigBuilder(method);
    }

    private HttpLoadConfigBuilder create(final Method method) {
        final HttpLoadConfigBuilder builder = doCreate(method);
        builder.setObjectMapperResolver(objectMapperResolver);
        builder.setTypedRequestParamConvertorResolver(typedRequestParamConvertorResolver);
        // initialize is called only after both resolvers have been assigned.
        builder.initialize();
        return builder;
    }

    public final HttpLoadConfigBuilder getBuilder(final Method method) {
        return cache.findObject(method);
    }

    public final HttpLoadConfigBuilder getBuilder(final InvocationParam param) {
        return getBuilder(param.getMethod());
    }


    /**
     * An inner (non-static) class, so that doFindObject can call the enclosing factory's create
     * and its resolvers.
     */
    private class HttpLoadConfigBuilderCache extends MethodInvocationCache<HttpLoadConfigBuilder> {

        @Override
        protected HttpLoadConfigBuilder doFindObject(final Method method) {
            return create(method);
        }

    }
}
