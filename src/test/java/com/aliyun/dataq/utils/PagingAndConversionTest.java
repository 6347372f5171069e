/*
 * Checks the paging helpers and the collection conversions, using small lambdas as fetchers and
 * key extractors. fullListPageData is driven by a fetcher that records each page number it is
 * asked for, so the test sees both how many pages were read and how large each one was. The other
 * tests cover PageResult page counting, duplicate handling in ConvertUtils, retry counting and
 * joining exception messages.
 */
package com.aliyun.dataq.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.aliyun.dataq.model.PageResult;
import com.aliyun.dataq.model.SearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PagingAndConversionTest {

    @Test
    public void fullListStopsOnAShortPage() {
        SearchCriteria criteria = new SearchCriteria();
        // The 10000 is not used as given: page 1 returns getPageSize() items and the total is
        // MAX_PAGE_SIZE + 3, so the size is capped at MAX_PAGE_SIZE.
        criteria.setPageSize(10000);
        List<Integer> pages = new ArrayList<>();
        List<Integer> all = PagingUtils.fullListPageData(c -> {
            pages.add(c.getPageNum());
            // Page 2 returns only 3 items, fewer than a full page, which ends the loop, so page 3
            // is never requested.
            return Collections.nCopies(c.getPageNum() == 1 ? c.getPageSize() : 3, c.getPageNum());
        }, criteria);
        assertEquals(Arrays.asList(1, 2), pages);
        assertEquals(PagingUtils.MAX_PAGE_SIZE + 3, all.size());

        criteria = new SearchCriteria();
        // setupPagingInfo replaces the negative page number with the default and fills in the
        // unset page size.
        criteria.setPageNum(-1);
        PagingUtils.setupPagingInfo(criteria);
        assertEquals(Integer.valueOf(PagingUtils.DEFAULT_PAGE_NUM), criteria.getPageNum());
        assertEquals(PagingUtils.DEFAULT_PAGE_SIZE, criteria.getPageSize());
    }

    @Test
    public void pageResultCountsPages() {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setPageNum(2);
        criteria.setPageSize(10);
        PageResult<String> result = new PageResult<>(Collections.singletonList("a"), 25L, criteria);
        // 25 rows at 10 per page round up to 3 pages. With a total of 0, max is still 1.
        assertEquals(3, result.getPage().getMax());
        assertEquals(2, result.getPage().getCurrent());
        assertEquals(25, result.getNum());
        result.setPage(criteria, 0);
        assertEquals(1, result.getPage().getMax());
    }

    @Test
    public void conversionsKeepTheFirstOfDuplicates() {
        List<String> words = new ArrayList<>(Arrays.asList("apple", "avocado", "banana"));
        // For the duplicate key 'a' the first word, apple, is kept and avocado is dropped, in both
        // maps and in removeDuplicate.
        Map<Character, String> byLetter = ConvertUtils.toMap(words, w -> w.charAt(0));
        assertEquals("apple", byLetter.get('a'));
        assertEquals(Integer.valueOf(5), ConvertUtils.toMap(words, w -> w.charAt(0), String::length).get('a'));
        assertEquals(Arrays.asList("apple", "banana"), ConvertUtils.removeDuplicate(words, w -> w.charAt(0)));
        // removeDuplicate also changes the list it is given, so words itself loses avocado.
        assertEquals(Arrays.asList("apple", "banana"), words);
        // An empty input gives null, not an empty list.
        assertNull(ConvertUtils.toList(Collections.<String>emptyList(), String::length));
        // The tree set keys by first letter and uses a filter that accepts every word, giving a
        // sorted a and b, joined here by the separator.
        assertEquals("a|b", ConvertUtils.toString(ConvertUtils.toTreeSet(words, w -> w.substring(0, 1), w -> true),
                w -> w, "|"));
    }

    @Test
    public void retriesUpToTheCountThenRethrows() {
        AtomicInteger calls = new AtomicInteger();
        // A count of 3 allows three attempts: the first two throw and the third returns the input.
        assertEquals("ok", FunctionUtils.applyFunctionWithRetry((String s) -> {
            if (calls.incrementAndGet() < 3) {
                throw new IllegalStateException("try " + calls);
            }
            return s;
        }, "ok", 3));
        calls.set(0);
        try {
            // With a count of 2 both attempts throw, and the last exception, try 2, is rethrown
            // unwrapped.
            FunctionUtils.applyFunctionWithRetry((a, b) -> {
                throw new IllegalStateException("try " + calls.incrementAndGet());
            }, 1, 2, 2);
            fail();
        } catch (IllegalStateException ex) {
            assertEquals("try 2", ex.getMessage());
        }
    }

    @Test
    public void exceptionMessagesJoinToTheDepth() {
        Exception chain = new RuntimeException("top", new IllegalStateException("middle", new Error("root")));
        // Each level up to the depth is written as class name, colon and message, followed by a
        // newline. Depth 0 gives an empty string.
        assertEquals("java.lang.RuntimeException: top\njava.lang.IllegalStateException: middle\n",
                ExceptionUtils.joinExceptionMsg(chain, 2));
        assertEquals("", ExceptionUtils.joinExceptionMsg(chain, 0));
    }
}
