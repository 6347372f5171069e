/*
 * Base model type whose toString prints the object's field values through reflection.
 */
package com.alibaba.cosmo.support;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class Model {

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }
}
