package com.alibaba.cosmo.remote.support;

/**
 * A value found at a position, such as an annotation on the parameter at that index.
 */
public class IndexAndValue<T> {

    /**
     * Both fields are final; the value object itself may still change.
     */
    private final int index;
    private final T value;

    public IndexAndValue(int index, T value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public T getValue() {
        return value;
    }
}
