/*
 * Marks a parameter with a name, defaulting to the empty string, and a convertor class used to
 * transform its value.
 */
package com.alibaba.cosmo.remote.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParam {
    String value() default "";

    /**
     * Defaults to the abstract None class, because an annotation member cannot default to null.
     */
    Class<? extends RequestParamConvertor<?>> using() default RequestParamConvertor.None.class;
}
