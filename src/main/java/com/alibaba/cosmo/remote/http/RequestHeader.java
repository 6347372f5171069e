package com.alibaba.cosmo.remote.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Header参数标记(单个参数)
 */
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestHeader {
    /**
     * @return Header名称
     */
    String value() default "";

    /**
     * @return 参数转换器
     */
    Class<? extends RequestParamConvertor<?>> using() default RequestParamConvertor.None.class;
}
