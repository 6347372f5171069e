/*
 * Paging criteria: pageNum is boxed so an unset page stays null, while pageSize is a primitive
 * that defaults to 0.
 */
package com.aliyun.dataq.model;

/**
 * 分页查询条件
 */
public class SearchCriteria {


    /**
     * Null while no page has been chosen.
     */
    private Integer pageNum;

    private int pageSize;

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
