/*
 * Search criteria with an optional sort column and a sort direction. The column type is bound to
 * an enum implementing OrderColumn.Order.
 */
package com.aliyun.dataq.model;

/**
 * 批量查询条件
 */
public class OrderCriteria<T extends OrderColumn.Order<?>> extends SearchCriteria {


    /**
     * A null value means no sort column has been chosen.
     */
    private T orderColumn;

    // 默认正序
    private Boolean ascendOrder = true;


    public T getOrderColumn() {
        return orderColumn;
    }

    public void setOrderColumn(T orderColumn) {
        this.orderColumn = orderColumn;
    }

    public Boolean getAscendOrder() {
        return ascendOrder;
    }

    public void setAscendOrder(Boolean ascendOrder) {
        this.ascendOrder = ascendOrder;
    }
}
