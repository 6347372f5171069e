package com.alibaba.cosmo.support.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Check if a array of object and a subset of objects exists in the given array or an array exists in another array.
 * <p>
 * 对数组的补充工具类。
 * 
 * @see org.apache.commons.lang3.ArrayUtils
 */
public abstract class CsmArrayUtils {

    /**
     * 返回由给定参数构造的List对象，该对象是可变的。
     * <p>
     * 等同{@link java.util.Arrays#asList}, 不同的是返回值可变。
     * 
     * @param a the elements of the list
     * @return a mutable list containing the given elements
     */
    @SuppressWarnings("varargs")
    public static <T> List<T> asList(T... a) {
        // A null array fails at once with NullPointerException, not with an empty list.
        Objects.requireNonNull(a);

        // Copying the elements into a new ArrayList makes the result resizable and independent of
        // the array, unlike Arrays.asList.
        List<T> result = new ArrayList<>(a.length);
        for (T ele : a) {
            result.add(ele);
        }

        return result;
    }

    /**
     * Counts how many of the objects to find appear in the array.
     * <p>
     * A <code>null</code> or empty array or subset array will return <code>0</code>. A <code>null</code> in the subset array matches a
     * <code>null</code> in the array.
     * </p>
     * 
     * <pre>
     * CsmArrayUtils.count(null, null)                           = 0
     * CsmArrayUtils.count(null, {})                             = 0
     * CsmArrayUtils.count(null, {1})                            = 0
     * CsmArrayUtils.count({}, null)                             = 0
     * CsmArrayUtils.count({1}, null)                            = 0
     * CsmArrayUtils.count({1, 2}, {3, 4})                       = 0
     * CsmArrayUtils.count({1, 2}, {1, 2, 3})                    = 2
     * CsmArrayUtils.count({1, 2, null}, {null, 3})              = 1
     * </pre>
     * 
     * @param array the array to check
     * @param objectsToFind the objects to find
     * @return the number of objects to find that are found in the array
     */
    public static int count(final Object[] array, final Object[] objectsToFind) {
        // Both empty checks also cover null, so neither argument needs a null check from the
        // caller.
        if (ArrayUtils.isEmpty(array)) {
            return 0;
        }

        if (ArrayUtils.isEmpty(objectsToFind)) {
            return 0;
        }

        int count = 0;
        // Duplicates in objectsToFind are counted once each, so count({1}, {1, 1}) is 2, and the
        // result can exceed array.length.
        for (final Object objectToFind : objectsToFind) {
            // ArrayUtils.contains compares with equals and matches null to null.
            if (ArrayUtils.contains(array, objectToFind)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Checks whether an array contains all of the given objects.
     * <p>
     * A <code>null</code> array always returns <code>false</code>. A <code>null</code> or empty subset array returns <code>true</code>
     * for any other array. Otherwise an empty array returns <code>false</code>.
     * </p>
     * 
     * <pre>
     * CsmArrayUtils.containsAll(null, *)               = false
     * CsmArrayUtils.containsAll([], null)              = true
     * CsmArrayUtils.containsAll([], ['a'])             = false
     * CsmArrayUtils.containsAll(['a', 'b'], ['a'])      = true
     * CsmArrayUtils.containsAll(['a', 'b'], ['a', 'c']) = false
     * </pre>
     * 
     * @param array the array to check
     * @param objectsToFind the object to find
     * @return <code>true</code> if the array contains the objects
     */
    public static boolean containsAll(final Object[] array, final Object[] objectsToFind) {
        // This check must come before the empty-subset check so that a null array stays false even
        // when objectsToFind is empty.
        if (array == null) {
            return false;
        }

        // 没有要查找的对象时，视为全部包含。
        if (ArrayUtils.isEmpty(objectsToFind)) {
            return true;
        }

        // With a non-empty subset, an empty array cannot contain anything, so it returns false
        // without scanning.
        if (array.length == 0) {
            return false;
        }

        for (Object objectToFind : objectsToFind) {
            if (!ArrayUtils.contains(array, objectToFind)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if any of the objects appears in the array exists.
     * <p>
     * A <code>null</code> or empty array will return <code>false</code>. The subset array must not be <code>null</code>.
     * A <code>null</code> in the subset array matches a <code>null</code> in the array.
     * </p>
     * 
     * <pre>
     * CsmArrayUtils.containsAny(null, {})                             = false
     * CsmArrayUtils.containsAny(null, {1})                            = false
     * CsmArrayUtils.containsAny({1, 2}, {3, 4})                       = false
     * CsmArrayUtils.containsAny({1, 2}, {1, 2, 3})                    = true
     * CsmArrayUtils.containsAny({1, 2, null}, {null, 3})              = true
     * </pre>
     * 
     * @param array the array to check
     * @param objectsToFind the objects to find
     * @return <code>true</code> if any of the objects to find are found in the array
     */
    public static boolean containsAny(final Object[] array, final Object[] objectsToFind) {
        // objectsToFind is iterated without a check, so a null subset throws NullPointerException;
        // a null array gives false because ArrayUtils.contains returns false for it.
        for (final Object objectToFind : objectsToFind) {
            if (ArrayUtils.contains(array, objectToFind)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if any of the objects appears in the array exists.
     * <p>
     * A <code>null</code> or empty array will return <code>false</code>. The collection must not be <code>null</code>.
     * A <code>null</code> in the collection matches a <code>null</code> in the array.
     * </p>
     * 
     * <pre>
     * CsmArrayUtils.containsAny(null, [])                             = false
     * CsmArrayUtils.containsAny(null, [1])                            = false
     * CsmArrayUtils.containsAny({1, 2}, [3, 4])                       = false
     * CsmArrayUtils.containsAny({1, 2}, [1, 2, 3])                    = true
     * CsmArrayUtils.containsAny({1, 2, null}, [null, 3])              = true
     * </pre>
     * 
     * @param array the array to check
     * @param objectsToFind the objects to find
     * @return <code>true</code> if any of the objects to find are found in the array
     */
    public static boolean containsAny(final Object[] array, final Collection<Object> objectsToFind) {
        // A null collection throws NullPointerException here; an empty collection returns false.
        for (final Object objectToFind : objectsToFind) {
            if (ArrayUtils.contains(array, objectToFind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回由给定参数构造的Set对象，该对象是可变的。
     * 
     * @param a the elements of the set
     * @return a mutable set containing the given elements
     */
    @SafeVarargs
    @SuppressWarnings("varargs")
    public static <T> Set<T> asSet(T... a) {
        // A null array fails at once with NullPointerException; duplicate elements collapse, so
        // the set may be smaller than a.length.
        Objects.requireNonNull(a);

        HashSet<T> set = new HashSet<>(a.length);
        for (T t : a) {
            set.add(t);
        }

        return set;
    }

}
