/*
 * Namespace for the Order contract that sortable column enums implement.
 */
package com.aliyun.dataq.model;

import com.alibaba.cosmo.support.enums.StringEnum;

/**
 * 批量查询排序字段
 */
public abstract class OrderColumn {

    public interface Order<E extends Enum<E>> extends StringEnum<E> {
    }
}
