/*
 * Normalizes paging fields on a SearchCriteria and gathers every page of a paged query into one
 * list by calling it with increasing page numbers.
 */
package com.aliyun.dataq.utils;

import com.aliyun.dataq.model.SearchCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 为分页的需求提供辅助
 */
public abstract class PagingUtils {
	public static final int DEFAULT_PAGE_NUM = 1;
	public static final int DEFAULT_PAGE_SIZE = 200;
	public static final int MAX_PAGE_SIZE = 5000;
	public static final int MAX_PAGE_NUM = 1000; //全量拉取时页码的上限（不含）

	/**
	 * 设置对应的分页字段
	 */
	public static void setupPagingInfo(SearchCriteria criteria) {
		if (criteria.getPageNum() == null || criteria.getPageNum() <= 0)
			criteria.setPageNum(DEFAULT_PAGE_NUM);
		// Page size ends up between 1 and 5000, falling back to 200 when not positive.
		if (criteria.getPageSize() <= 0)
			criteria.setPageSize(DEFAULT_PAGE_SIZE);
		else if (criteria.getPageSize() > MAX_PAGE_SIZE)
			criteria.setPageSize(MAX_PAGE_SIZE);
	}

	/**
	 * 为分页功能提供自动化封装，应用场景：已经实现了一个分页查询的代码（接口），但是还想实现一个没有分页（获取所有数据的列表）
	 */
	public static<P extends SearchCriteria, R> List<R> fullListPageData(Function<P, List<R>> fun, P p) {
		setupPagingInfo(p);
		List<R> ret = new ArrayList<>();
		for(int page=PagingUtils.DEFAULT_PAGE_NUM; page< PagingUtils.MAX_PAGE_NUM; ++page) {
			p.setPageNum(page);
			List<R> r = fun.apply(p);
			if(CollectionUtils.isNotEmpty(r))
				ret.addAll(r); //把页面里面的部分都加入
			// A null or short page ends the loop; with page size 200, pages of 200, 200 and 37
			// give 437 items from three calls. At most pages 1 to 999 are requested, and p keeps
			// the last page number used.
			if(r==null || r.size() < p.getPageSize())
				break;//断定无其他页的数据
		}
		return ret;
	}
}
