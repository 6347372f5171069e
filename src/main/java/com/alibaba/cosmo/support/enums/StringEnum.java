package com.alibaba.cosmo.support.enums;

/**
 * An enum whose constants stand for strings.
 */
public interface StringEnum<E extends Enum<E>> {
}
