/*
 * Wraps one page of results with the total count and page position. setPage fills the total count
 * and the inner Page from the search criteria's page number and page size.
 */
package com.aliyun.dataq.model;

import java.util.List;

public class PageResult<T> {


    public class Page {

        private long current;
        private long max;

        public long getCurrent() {
            return current;
        }

        public void setCurrent(long current) {
            this.current = current;
        }

        public long getMax() {
            // With zero total pages (no results), this still reports 1, so callers always see at
            // least one page.
            return max == 0 ? 1 : max;
        }

        public void setMax(long max) {
            this.max = max;
        }
    }

    private List<T> data;

    /**
     * Holds the total matching row count across all pages, not the size of data.
     */
    private long num;

    private PageResult<T>.Page page;

    public PageResult() {

    }

    public PageResult(List<T> data, Long count, SearchCriteria criteria) {
        setData(data);
        setPage(criteria, count);
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public long getNum() {
        return num;
    }


    public PageResult<T>.Page getPage() {
        return page;
    }

    /**
     * Calling this again reuses the existing Page and overwrites it. Example: totalSize 25 with
     * page size 10 gives ceil(2.5) = 3 pages; totalSize 0 gives 0, which getMax reports as 1.
     */
    public void setPage(SearchCriteria criteria, long totalSize) {
        if (page == null) {
            page = new Page();
        }
        this.num = totalSize;
        this.page.setCurrent(criteria.getPageNum().intValue());
        long totalPages = (long) Math.ceil((double) totalSize / criteria.getPageSize());
        this.page.setMax(totalPages);
    }
}
