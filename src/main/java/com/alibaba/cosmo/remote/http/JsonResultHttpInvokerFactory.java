/*
 * Concrete HTTP invoker factory that reads the response body as a string and maps it onto the
 * method's return type with the factory's Jackson ObjectMapper. createDataReader builds a JavaType
 * from the return type, mapping void and Void to Object, and pairs it with the current mapper.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;
import com.alibaba.cosmo.remote.loader.DataProxy;
import com.alibaba.cosmo.remote.loader.DataReader;
import com.alibaba.cosmo.remote.loader.http.HttpProxyToString;
import com.alibaba.cosmo.remote.loader.http.JsonStringReader;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.lang.reflect.Type;

/**
 * 基于HTTP的JSON解析服务调用工厂
 */
public class JsonResultHttpInvokerFactory extends HttpInvokerFactory {

    protected JavaType createJaveType(final TypeFactory factory, final Type returnType) {
        final JavaType javaType;
        // void and Void become Object, so a reply body can still be parsed when the method
        // declares no result type.
        if (returnType == Void.class || returnType == void.class) {
            javaType = factory.constructType(Object.class);
        } else {
            javaType = factory.constructType(returnType);
        }
        return javaType;
    }

    @Override
    protected final DataReader createDataReader(final Type returnType) {
        // getObjectMapper is called on each invocation, so a mapper set through setObjectMapper is
        // used by readers created afterwards.
        final JavaType javaType = createJaveType(getObjectMapper().getTypeFactory(), returnType);
        return new JsonStringReader<>(javaType, getObjectMapper());
    }

    @Override
    protected DataProxy createDataProxy(final HttpClientFacade httpClient) {
        return new HttpProxyToString<>(httpClient);
    }
}
