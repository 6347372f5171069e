/*
 * Argument checks that either return the argument unchanged or throw, so a caller can check and
 * assign in one expression. Null checks hand off to Objects.requireNonNull and throw
 * NullPointerException. Empty and blank checks throw IllegalArgumentException, with the caller's
 * message or a fixed default.
 */
package com.alibaba.cosmo.support.utils;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 非Spring框架的参数校验工具类。
 */
public abstract class AssertUtils {

    public static <T> T requireNonNull(T obj) {
        return Objects.requireNonNull(obj);
    }

    public static <T> T requireNonNull(T obj, String message) {
        return Objects.requireNonNull(obj, message);
    }

    public static CharSequence requireNonEmpty(CharSequence cs) {
        return requireNonEmpty(cs, "The input string is empty.");
    }

    /**
     * StringUtils.isEmpty is true for null and for length zero, so null fails here with
     * IllegalArgumentException rather than NullPointerException; a string of spaces passes here
     * but fails requireNonBlank.
     */
    public static CharSequence requireNonEmpty(CharSequence cs, String message) {
        if (StringUtils.isEmpty(cs)) {
            throw new IllegalArgumentException(message);
        }

        return cs;
    }

    public static <T extends Collection<?>> T requireNonEmpty(T collection) {
        return requireNonEmpty(collection, "The input collection is empty.");
    }

    public static <T extends Collection<?>> T requireNonEmpty(T collection, String message) {
        // Null is tested before isEmpty is called, so a null collection fails with
        // IllegalArgumentException instead of NullPointerException.
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(message);
        }

        return collection;
    }

    public static <T extends Map<?, ?>> T requireNonEmpty(T collection) {
        // The Map overload reuses the collection default message.
        return requireNonEmpty(collection, "The input collection is empty.");
    }

    public static <T extends Map<?, ?>> T requireNonEmpty(T collection, String message) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(message);
        }

        return collection;
    }

    public static CharSequence requireNonBlank(CharSequence cs) {
        return requireNonBlank(cs, "The input string is blank.");
    }

    public static CharSequence requireNonBlank(CharSequence cs, String message) {
        // isBlank also rejects whitespace-only input such as " \t", as well as null and "".
        if (StringUtils.isBlank(cs)) {
            throw new IllegalArgumentException(message);
        }

        return cs;
    }

}
