package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.httpclient.HttpMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 远程调用映射: on a type it gives the uri prefix of every method, on a method the request.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMapping {
    /**
     * @return uri
     */
    String value() default "";

    // Defaults to GET. Only POST, PUT and PATCH carry a body, per HttpMethod.isEntityEnclosing.
    HttpMethod method() default HttpMethod.GET;

    RequestBody body() default RequestBody.AUTO;

    /**
     * @return 构建整个请求的转换器
     */
    Class<? extends RequestConvertor> using() default RequestConvertor.None.class;

    /**
     * @return 构建请求体的转换器
     */
    Class<? extends RequestEntityConvertor> packing() default RequestEntityConvertor.None.class;
}
