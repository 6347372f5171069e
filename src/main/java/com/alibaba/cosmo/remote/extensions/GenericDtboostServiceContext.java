/*
 * Builds a service context whose calls for one service module go through a Dtboost-signed HTTP
 * environment. The constructor checks its arguments and creates a
 * DtboostSignedHttpInvokerEnvironment. It installs that environment in the delegate context as the
 * default and under the module name, and registers the invoker factory under the same name. The
 * setters afterwards reach the environment through getEnvironment, so the endpoint, module,
 * credentials, tracing and exception conversion can be set after construction.
 */
package com.alibaba.cosmo.remote.extensions;

import com.alibaba.cosmo.remote.core.ExceptionConvertor;
import com.alibaba.cosmo.remote.core.ResultAnalyzer;
import com.alibaba.cosmo.remote.core.ServiceContext;
import com.alibaba.cosmo.remote.core.proxy.InterfaceInvokerFactory;
import com.alibaba.cosmo.remote.core.support.AbstractServiceContext;
import com.alibaba.cosmo.remote.core.support.DelegatingServiceContext;
import com.alibaba.cosmo.remote.core.support.GenericServiceContext;
import com.alibaba.cosmo.remote.httpclient.HttpClientUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;

/**
 * 配置生成使用{@link DtboostSignedHttpInvokerEnvironment}的{@link GenericServiceContext}实例.
 * 
 * <p>
 * 该类将自动创建{@link DtboostSignedHttpInvokerEnvironment}并委托给创建一个{@link GenericServiceContext}类。这样就可以
 * 在一个{@link GenericServiceContext}实例中增加新的不同的{@link InterfaceInvokerFactory}实例了。
 * 
 */
public class GenericDtboostServiceContext<T> extends DelegatingServiceContext {

    /**
     * A null httpClient is allowed and replaced by a default one; the delegate is a new
     * GenericServiceContext.
     */
    public GenericDtboostServiceContext(String serviceModule, ResultAnalyzer<T> resultAnalyzer,
                                        ExceptionConvertor exceptionConvertor, InterfaceInvokerFactory invokerFactory,
                                        HttpClient httpClient) {
        this(serviceModule, resultAnalyzer, exceptionConvertor, invokerFactory, httpClient, new GenericServiceContext());
    }

    /**
     * The delegate must be an AbstractServiceContext, because getDelegate casts to it. Only
     * serviceModule, resultAnalyzer and invokerFactory are checked, so exceptionConvertor may be
     * null and is set on the environment as given.
     */
    protected GenericDtboostServiceContext(String serviceModule, ResultAnalyzer<T> resultAnalyzer,
                                           ExceptionConvertor exceptionConvertor,
                                           InterfaceInvokerFactory invokerFactory, HttpClient httpClient,
                                           ServiceContext delegate) {
        super(delegate);

        // StringUtils.isEmpty rejects both null and the empty string.
        if (StringUtils.isEmpty(serviceModule)) {
            throw new IllegalArgumentException("the service module can't be empty.");
        }

        if (resultAnalyzer == null) {
            throw new IllegalArgumentException("the 'ResultAnalyzer' is required.");
        }

        if (invokerFactory == null) {
            throw new IllegalArgumentException("the 'InterfaceInvokerFactory' is required.");
        }

        // With no client given, one is created with a 5000 ms timeout and at most 200 connections.
        if (httpClient == null) {
            httpClient = HttpClientUtils.createHttpClient(5000, 200);
        }

        // setHttpClient must come after construction; it builds the signing facade from the
        // module and credentials present at that time, so values set later are pushed through the
        // setters below. The service module signs requests until setModule gives another one.
        DtboostSignedHttpInvokerEnvironment environment = new DtboostSignedHttpInvokerEnvironment();
        environment.setModule(serviceModule);
        environment.setHttpClient(httpClient);
        environment.setResultAnalyzer(resultAnalyzer);
        environment.setExceptionConvertor(exceptionConvertor);

        // The environment becomes the delegate's default and is also stored under serviceModule,
        // the same key the invoker factory is registered under next.
        getDelegate().setEnvironment(environment);
        getDelegate().addEnvironment(serviceModule, environment);
        getDelegate().registerInvokerFactory(serviceModule, invokerFactory);
    }

    /**
     * Narrows the delegate type so the constructor can call setEnvironment, addEnvironment and
     * registerInvokerFactory; a delegate of any other type makes this throw ClassCastException.
     */
    @Override
    protected AbstractServiceContext getDelegate() {
        return (AbstractServiceContext) super.getDelegate();
    }

    /**
     * Each setter casts the context's environment to DtboostSignedHttpInvokerEnvironment.
     * setModule changes the module used for signing, not the name the environment and factory were
     * registered under.
     */
    public void setModule(String module) {
        ((DtboostSignedHttpInvokerEnvironment) getEnvironment()).setModule(module);
    }

    /**
     * The endpoint is stored as the environment's host.
     */
    public void setEndpoint(String endpoint) {
        ((DtboostSignedHttpInvokerEnvironment) getEnvironment()).setHost(endpoint);
    }

    public void setAccessId(String accessId) {
        ((DtboostSignedHttpInvokerEnvironment) getEnvironment()).setAccessId(accessId);
    }

    public void setAccessKey(String accessKey) {
        ((DtboostSignedHttpInvokerEnvironment) getEnvironment()).setAccessKey(accessKey);
    }

    public void setTraceEnabled(boolean enabled) {
        ((DtboostSignedHttpInvokerEnvironment) getEnvironment()).setTraceEnabled(enabled);
    }

    public void setExceptionConvertor(ExceptionConvertor convertor) {
        ((DtboostSignedHttpInvokerEnvironment) getEnvironment()).setExceptionConvertor(convertor);
    }

}
