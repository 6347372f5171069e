/*
 * Checks how the request tracer takes a trace id, a client address and per-trace user data from a
 * Spring mock request. It relies on the thread-bound trace context that EagleEye.startTrace sets
 * and endTrace clears.
 */
package com.taobao.eagleeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class EagleEyeRequestTracerTest {

    @After
    public void tearDown() {
        // Clearing after each test keeps a trace started in one test from leaking into the next on
        // the same thread.
        EagleEye.endTrace();
    }

    @Test
    public void traceIdComesFromThreadThenQueryThenHeaderElseNew() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        String first = EagleEyeRequestTracer.getTraceId(request, "10.1.2.3");
        assertTrue(first, first.startsWith("0a010203"));
        assertNotEquals(first, EagleEyeRequestTracer.getTraceId(request, "10.1.2.3"));

        // The sources rank as thread trace first, then the tb_eagleeye_traceid query parameter,
        // then the EagleEye-TraceId header, whose value is trimmed.
        request.addHeader("EagleEye-TraceId", " fromHeader ");
        assertEquals("fromHeader", EagleEyeRequestTracer.getTraceId(request));
        request.setQueryString("a=1&tb_eagleeye_traceid=fromQuery&b=2");
        assertEquals("fromQuery", EagleEyeRequestTracer.getTraceId(request));
        EagleEye.startTrace("fromThread", null, null);
        assertEquals("fromThread", EagleEyeRequestTracer.getTraceId(request));
    }

    @Test
    public void remoteAddressPrefersFirstValidProxyHeader() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("192.168.0.9");
        assertEquals("192.168.0.9", EagleEyeRequestTracer.getRemoteAddress(request));
        // "unknown" does not count as an address, so X-Real-IP is used and its first
        // comma-separated entry is taken.
        request.addHeader("X-Forwarded-For", "unknown");
        request.addHeader("X-Real-IP", "10.0.0.1, 10.0.0.2");
        assertEquals("10.0.0.1", EagleEyeRequestTracer.getRemoteAddress(request));
    }

    @Test
    public void startTraceKeepsUserDataAndUrlClassifierUntilEndTrace() {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/shop/items/");
        // Query parameters named tb_eagleeyex_ plus a key become URL-decoded user data under that
        // key. Parameters like x are left out.
        request.setQueryString("tb_eagleeyex_user=a%20b&x=1&tb_eagleeyex_t=2");
        EagleEyeRequestTracer.startTrace("trace-1", request, null);

        RpcContext_inner ctx = RpcContext_inner.get();
        assertEquals("trace-1", ctx.traceId);
        Map<String, String> expected = new LinkedHashMap<>();
        // The i entry is the hex hash of the path with its trailing slash removed.
        expected.put("i", Integer.toHexString("/shop/items".hashCode()));
        expected.put("user", "a b");
        expected.put("t", "2");
        assertEquals(expected, ctx.attributes);

        EagleEyeRequestTracer.endTrace(request, null);
        // endTrace with the request removes the thread's context altogether.
        assertNull(RpcContext_inner.get());
    }
}
