/*
 * Exercises the small support helpers, one group per test: UUID generators by length and alphabet,
 * string masking, array set operations, date differences, generic type lookup through a class
 * hierarchy, servlet request helpers on a Spring mock request, argument assertions and
 * Model.toString. The nested Repo, BaseRepo and ItemRepo types give the reflection test a chain in
 * which type arguments are bound at different levels.
 */
package com.alibaba.cosmo.support.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.support.Model;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class UtilsTest {

    @Test
    public void uuidLengthsAndAlphabets() {
        // uuid gives 32 lowercase hex digits. The false form of newStandarnUUID gives 22 standard
        // Base64 characters plus "==", 24 in all, while the true form uses the URL-safe alphabet
        // and drops the padding.
        assertTrue(UUIDUtils.uuid().matches("[0-9a-f]{32}"));
        assertTrue(UUIDUtils.newStandarnUUID(false).matches("[A-Za-z0-9+/]{22}=="));
        assertTrue(UUIDUtils.newStandarnUUID(true).matches("[A-Za-z0-9_-]{22}"));
        // The ids are random, so the checks repeat to make a stray character or a wrong length
        // more likely to show.
        for (int i = 0; i < 50; i++) {
            assertTrue(UUIDUtils.new16ByteUUID(true).matches("[A-Za-z0-9_-]{16}"));
            assertTrue(UUIDUtils.new32ByteUUID(false).matches("[A-Za-z0-9+/]{32}"));
        }
    }

    @Test
    public void overlayKeepsHeadAndTail() {
        // Masking keeps some head and tail characters and puts "***" between them. "abcdef" with 1
        // keeps a and f, with 2 keeps ab and f, and "abcdefgh" with 2 and 3 keeps ab and fgh.
        assertNull(CsmStringUtils.overlay(null, 1));
        // A string as short as "abcd" with 2 is masked entirely.
        assertEquals("***", CsmStringUtils.overlay("abcd", 2));
        assertEquals("a***f", CsmStringUtils.overlay("abcdef", 1));
        assertEquals("ab***f", CsmStringUtils.overlay("abcdef", 2));
        assertEquals("ab***fgh", CsmStringUtils.overlay("abcdefgh", 2, 3));
        // When the two counts reach the whole length, as 3 and 3 do for six characters, less is
        // kept, giving "a***ef".
        assertEquals("a***ef", CsmStringUtils.overlay("abcdef", 3, 3));
        // The four-argument form takes the replacement itself; null inserts nothing, so only a and
        // f remain.
        assertEquals("af", CsmStringUtils.overlay("abcdef", null, 1, 1));
        assertEquals("aZf", CsmStringUtils.overlay("abcdef", "Z", 1, 1));
    }

    @Test
    public void arrayHelpersFollowTheirExamples() {
        Object[] none = null;
        // count counts the elements of the first array that are found in the second, with null
        // matching null. {1, 2, null} against {null, 3} gives 1, and a null first array gives 0.
        assertEquals(0, CsmArrayUtils.count(none, new Object[] { 1 }));
        assertEquals(0, CsmArrayUtils.count(new Object[] { 1, 2 }, new Object[] { 3, 4 }));
        assertEquals(2, CsmArrayUtils.count(new Object[] { 1, 2 }, new Object[] { 1, 2, 3 }));
        assertEquals(1, CsmArrayUtils.count(new Object[] { 1, 2, null }, new Object[] { null, 3 }));
        // containsAll is false for a null first array and true for an empty one against null. It
        // is false when a wanted element such as "c" is absent.
        assertFalse(CsmArrayUtils.containsAll(none, new Object[0]));
        assertTrue(CsmArrayUtils.containsAll(new Object[0], null));
        assertFalse(CsmArrayUtils.containsAll(new Object[0], new Object[] { "a" }));
        assertTrue(CsmArrayUtils.containsAll(new Object[] { "a", "b" }, new Object[] { "a" }));
        assertFalse(CsmArrayUtils.containsAll(new Object[] { "a", "b" }, new Object[] { "a", "c" }));
        assertFalse(CsmArrayUtils.containsAny(none, new Object[] { 1 }));
        assertTrue(CsmArrayUtils.containsAny(new Object[] { 1, 2, null }, new Object[] { null, 3 }));
        // containsAny also accepts a Collection as its second argument.
        assertTrue(CsmArrayUtils.containsAny(new Object[] { 1, 2 }, Collections.<Object>singletonList(2)));
        // The returned list is growable, so add succeeds where Arrays.asList would refuse it.
        List<Integer> list = CsmArrayUtils.asList(1, 2);
        list.add(3);
        assertEquals(3, list.size());
        assertEquals(2, CsmArrayUtils.asSet("a", "b", "a").size());
    }

    @Test
    public void secondsBetweenDates() {
        Date from = new Date(0);
        // seconds truncates, so 125900 ms apart gives 125. The sign follows the order of the
        // arguments.
        assertEquals(125, CsmDateTimeUtils.seconds(from, new Date(125_900)));
        assertEquals(-125, CsmDateTimeUtils.seconds(new Date(125_000), from));
        // With offset 0, a date 60 s ahead counts as after now; an offset of -120 makes the same
        // date count as not after now.
        assertTrue(CsmDateTimeUtils.isAfterNow(CsmDateTimeUtils.nowAddSeconds(60), 0));
        assertFalse(CsmDateTimeUtils.isAfterNow(CsmDateTimeUtils.nowAddSeconds(60), -120));
        // The check allows 1 s of slack, because time passes between the two calls and parts of a
        // second are cut off.
        assertEquals(60, CsmDateTimeUtils.secondsFromNow(CsmDateTimeUtils.nowAddSeconds(61)), 1);
    }

    interface Repo<T, ID> {
    }

    /**
     * BaseRepo binds ID to Long but leaves T open, and ItemRepo binds T. Finding Repo's arguments
     * therefore has to carry T down from ItemRepo.
     */
    abstract static class BaseRepo<T> implements Repo<T, Long>, Callable<T> {
    }

    abstract static class ItemRepo extends BaseRepo<Map<String, Integer>> {
    }

    @Test
    public void genericTypesFoundThroughClassAndInterfaceChain() throws Exception {
        // The expected Map type is read from ItemRepo's declared superclass rather than built by
        // hand.
        Type mapType = ((ParameterizedType) ItemRepo.class.getGenericSuperclass()).getActualTypeArguments()[0];
        assertArrayEquals(new Type[] { mapType, Long.class },
                CsmReflectionUtils.findGenericTypesOnAncestor(ItemRepo.class, Repo.class));
        // Callable is reached through BaseRepo as well and yields its single argument, the Map
        // type.
        assertArrayEquals(new Type[] { mapType }, CsmReflectionUtils.findGenericTypesOnAncestor(ItemRepo.class, Callable.class));
        try {
            // A class that does not implement the ancestor is refused with
            // IllegalArgumentException.
            CsmReflectionUtils.findGenericTypesOnAncestor(String.class, Repo.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void webHelpersReadTheRequest() {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/path");
        request.setQueryString("a=1");
        request.setCookies(new Cookie("c", "v"));
        request.addHeader("X-Requested-With", "XMLHttpRequest");
        request.setContentType("multipart/form-data; boundary=x");
        // The mock request defaults to http, localhost and port 80, so the rebuilt URL carries no
        // port and ends with the query string.
        assertEquals("http://localhost/path?a=1", CsmWebUtils.getFullRequestUrl(request));
        assertEquals("v", CsmWebUtils.getCookieValue(request, "c"));
        assertNull(CsmWebUtils.getCookie(request, "d"));
        assertTrue(CsmWebUtils.isAjaxRequest(request));
        assertTrue(CsmWebUtils.isMultipartRequest(request));
        assertTrue(CsmWebUtils.hasBody(request));
        assertFalse(CsmWebUtils.hasBody("GET"));
        // The session attribute reads as null until it has been set.
        assertNull(CsmWebUtils.getSessionAttribute(request, "s"));
        CsmWebUtils.setSessionAttribute(request, "s", 5);
        assertEquals(Integer.valueOf(5), CsmWebUtils.getSessionAttribute(request, "s"));
        // Encoding is form style: a space becomes + and & becomes %26. Decoding reverses both.
        assertEquals("a+b%26", CsmWebUtils.encodingUrl("a b&"));
        assertEquals("a b&", CsmWebUtils.decodingUrl("a+b%26"));
    }

    @Test
    public void assertionsRefuseEmptyValues() {
        assertEquals("x", AssertUtils.requireNonBlank("x"));
        // Each refused value must throw, so the failure count has to equal the array length.
        // Strings go to requireNonBlank and collections go to requireNonEmpty.
        Object[] refused = { null, "", " ", Collections.emptyList(), Collections.emptyMap() };
        int failures = 0;
        for (Object value : refused) {
            try {
                if (value instanceof List) {
                    AssertUtils.requireNonEmpty((List<?>) value);
                } else if (value instanceof Map) {
                    AssertUtils.requireNonEmpty((Map<?, ?>) value);
                } else {
                    AssertUtils.requireNonBlank((String) value);
                }
            } catch (IllegalArgumentException expected) {
                failures++;
            }
        }
        assertEquals(refused.length, failures);
        // The String form of requireNonEmpty accepts whitespace, unlike requireNonBlank.
        assertEquals(" ", AssertUtils.requireNonEmpty(" "));
    }

    static class Point extends Model {
        int x = 1;
        String name = "p";
    }

    @Test
    public void modelPrintsItsFields() {
        // toString ends with the fields in brackets, name before x, although x is declared first.
        assertTrue(new Point().toString().endsWith("[name=p,x=1]"));
    }
}
