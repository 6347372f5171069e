/*
 * Base factory that turns a proxied service call into three things: an HTTP load config, the proxy
 * that sends it and the reader that parses the reply. Per-method HttpLoadConfigBuilders come from
 * builderFactory, which the constructor wires back to this instance as both its ObjectMapper
 * resolver and its typed-convertor resolver. Each create step asks that builder whether the method
 * has a raw result handler. If it does, the factory uses HttpRawProxy, DataReader.NONE and an
 * HttpRawLoadConfig wrapper; otherwise subclasses supply the proxy and reader through the abstract
 * overloads. The HTTP client is taken from the service's environment first, then from the global
 * environment, then from defaultHttpClient.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.core.Environment;
import com.alibaba.cosmo.remote.core.ServiceContext;
import com.alibaba.cosmo.remote.core.proxy.InvocationParam;
import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;
import com.alibaba.cosmo.remote.httpclient.HttpClientUtils;
import com.alibaba.cosmo.remote.invoker.DataLoadInvokerFactory;
import com.alibaba.cosmo.remote.loader.DataProxy;
import com.alibaba.cosmo.remote.loader.DataReader;
import com.alibaba.cosmo.remote.loader.http.HttpLoadConfig;
import com.alibaba.cosmo.remote.support.ObjectMapperResolver;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpInvokerFactory extends DataLoadInvokerFactory<HttpLoadConfig>
        implements ObjectMapperResolver, TypedRequestParamConvertorResolver {
    private final static Logger LOGGER = LoggerFactory.getLogger(HttpInvokerFactory.class);

    private final HttpLoadConfigBuilderFactory builderFactory;
    private ObjectMapper objectMapper;
    private HttpClientFacade defaultHttpClient;
    /**
     * An ordered list that getTypedRequestParamConvertor scans for the first match, so
     * registration order decides which convertor wins when several can handle a type.
     */
    private List<TypedRequestParamConvertor<Object>> typedRequestParamConvertors = new ArrayList<>();

    public HttpInvokerFactory() {
        this(new HttpLoadConfigBuilderFactory());
    }

    /**
     * The default mapper ignores unknown JSON properties and leaves out null fields when writing.
     * Registering this factory as both resolvers lets builders reach the mapper and the convertors
     * held here.
     */
    protected HttpInvokerFactory(final HttpLoadConfigBuilderFactory builderFactory) {
        this.builderFactory = builderFactory;
        this.objectMapper = new ObjectMapper();
        this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // A client is always created here, so getDefaultHttpClient is non-null from construction
        // on, and setDefaultHttpClient rejects null to keep it that way.
        HttpClient httpClient = HttpClientUtils.createHttpClient();
        this.setDefaultHttpClient(new HttpClientFacade(httpClient));
        this.builderFactory.setObjectMapperResolver(this);
        this.builderFactory.setTypedRequestParamConvertorResolver(this);
    }

    @Override
    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public HttpClientFacade getDefaultHttpClient() {
        return defaultHttpClient;
    }

    public void setDefaultHttpClient(final HttpClientFacade defaultHttpClient) {
        if (defaultHttpClient == null) {
            throw new IllegalArgumentException("'defaultHttpClient' can't be null");
        }
        this.defaultHttpClient = defaultHttpClient;
    }

    public void registerTypedRequestParamConvertor(TypedRequestParamConvertor convertor) {
        // Duplicates, judged by equals, are ignored, so registering the same convertor twice does
        // not change the lookup order.
        if (!typedRequestParamConvertors.contains(convertor)) {
            typedRequestParamConvertors.add(convertor);
        }
    }

    @Override
    public TypedRequestParamConvertor<?> getTypedRequestParamConvertor(Type type) {
        // Returns the first registered convertor whose canDo accepts the type, or null when none
        // does.
        for (int i = 0; i < typedRequestParamConvertors.size(); i++) {
            final TypedRequestParamConvertor<Object> convertor = typedRequestParamConvertors.get(i);
            if (convertor.canDo(type)) {
                return convertor;
            }
        }
        return null;
    }

    /**
     * The environment found for the declaring service interface wins. The global environment is
     * consulted only when that one has no client and the global one is an HttpInvokerEnvironment.
     * A null result means neither set a client. The result of findEnvironment is cast directly, so
     * it must be an HttpInvokerEnvironment.
     */
    protected HttpClientFacade findCustomHttpClient(InvocationParam param) {
        final Class<?> service = param.getMethod().getDeclaringClass();
        final ServiceContext serviceContext = param.getServiceContext();
        final HttpInvokerEnvironment moduleEnv = (HttpInvokerEnvironment) serviceContext.findEnvironment(service);

        HttpClientFacade httpClient = moduleEnv.getHttpClientFacade();
        if (httpClient == null) {
            final Environment globalEnv = serviceContext.getEnvironment();
            if (globalEnv instanceof HttpInvokerEnvironment) {
                httpClient = ((HttpInvokerEnvironment) globalEnv).getHttpClientFacade();
            }
        }
        return httpClient;
    }

    /**
     * 创建数据加载器
     *
     * @param httpClient 使用的httpClient门面
     * @return DataProxy
     */
    protected abstract DataProxy createDataProxy(HttpClientFacade httpClient);

    @Override
    protected DataProxy createDataProxy(InvocationParam param) {
        // Falls back to the default client. A method with a raw result handler always gets
        // HttpRawProxy, whatever the subclass would create.
        HttpClientFacade httpClient = findCustomHttpClient(param);
        if (httpClient == null) {
            httpClient = getDefaultHttpClient();
        }
        if (builderFactory.getBuilder(param).hasRawResultHandler()) {
            return new HttpRawProxy(httpClient);
        }
        return createDataProxy(httpClient);
    }

    /**
     * 创建数据解析器
     *
     * @param returnType 返回类型
     * @return DataReader
     */
    protected abstract DataReader createDataReader(Type returnType);

    @Override
    protected DataReader createDataReader(InvocationParam param, Type actualReturnType) {
        // Raw-handled methods need no reader, because HttpRawProxy passes the response to the
        // handler and returns null. Otherwise the resolved actual return type is preferred over
        // the method's declared generic return type.
        if (builderFactory.getBuilder(param).hasRawResultHandler()) {
            return DataReader.NONE;
        }
        if (actualReturnType != null) {
            return createDataReader(actualReturnType);
        } else {
            return createDataReader(param.getMethod().getGenericReturnType());
        }
    }

    /**
     * Subclass hook that runs before any raw-handler wrapping, so changes land on the inner
     * config, which the wrapper delegates to.
     */
    protected void customizeHttpLoadConfig(HttpLoadConfig loadConfig) {
        // Do Nothing
    }

    /**
     * Because this method is final, subclasses can adjust configs only through
     * customizeHttpLoadConfig.
     */
    @Override
    protected final HttpLoadConfig createLoadConfig(final InvocationParam param) {
        final HttpLoadConfigBuilder builder = builderFactory.getBuilder(param);
        HttpLoadConfig loadConfig = builder.build(param);
        customizeHttpLoadConfig(loadConfig);
        // The raw result handler is obtained from the call's arguments and is used only when the
        // builder reports one.
        final HttpRawResultHandler handler = builder.getRawResultHandler(param.getArguments());
        if (builder.hasRawResultHandler()) {
            loadConfig = new HttpRawLoadConfig(loadConfig, handler);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Convert Invocation[{}] to HttpLoadConfig[{}]", param, loadConfig);
        }
        return loadConfig;
    }
}
