/*
 * Covers what happens to a reply after it arrives. A ResultAnalyzer separates good data from error
 * codes, and a GenericExceptionConvertor turns failures into the caller's own exception. An
 * ActualResult reader unwraps a nested payload, and an invocation convertor rewrites the call
 * before it is sent. Each test first sets these on the shared environment, then calls api(), which
 * builds a new context from the environment as it stands at that moment. After a call,
 * InvocationContext is read to see the whole decoded reply that the analyzer worked on.
 */
package com.alibaba.cosmo.remote.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.remote.RecordingServer;
import com.alibaba.cosmo.remote.core.GenericExceptionConvertor;
import com.alibaba.cosmo.remote.core.ResultAnalyzer;
import com.alibaba.cosmo.remote.core.proxy.InvocationContext;
import com.alibaba.cosmo.remote.core.proxy.InvocationException;
import com.alibaba.cosmo.remote.core.support.Service;
import com.alibaba.cosmo.remote.http.HttpInterfaceCallTest.Item;
import com.alibaba.cosmo.remote.httpclient.HttpAccessException;
import com.alibaba.cosmo.remote.httpclient.HttpMethod;
import com.alibaba.cosmo.remote.invoker.ActualResult;
import com.alibaba.cosmo.remote.invoker.AutoDetectResultReader;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResultAndErrorTest {

    @Service("res")
    public interface ResultApi {
        @RequestMapping("/items/{0}")
        Map<String, Object> get(String id);

        @RequestMapping(value = "/items/{0}", method = HttpMethod.DELETE)
        Void delete(String id);

        /**
         * The reply is decoded as Wrapper<List<Item>>, the type argument given to ListReader. read
         * then receives a Wrapper whose list already holds Item objects, and that list becomes the
         * method result.
         */
        @RequestMapping("/list")
        @ActualResult(resultReader = ListReader.class)
        List<Item> list();
    }

    public static class Wrapper<T> {
        public T data;
    }

    public static class ListReader extends AutoDetectResultReader<Wrapper<List<Item>>> {
        @Override
        public Object read(Object loadConfig, Object data) {
            return ((Wrapper<?>) data).data;
        }
    }

    /**
     * {"code": 0, "data": ...} is good data; any other code is an error.
     */
    public static class CodeAnalyzer implements ResultAnalyzer<Map<String, Object>> {
        /**
         * Anything but the Integer 0 counts as an error, including a missing code key. For
         * example, {"code":7} is an error whose message is "code 7".
         */
        public boolean isErrorData(Map<String, Object> data) {
            return !Integer.valueOf(0).equals(data.get("code"));
        }

        public String toErrorMessage(Map<String, Object> data) {
            return "code " + data.get("code");
        }

        /**
         * The "data" value becomes the method result; for {"code":0,"data":{"id":"1"}} that is the
         * map {id=1}.
         */
        public Object toActualData(Map<String, Object> data) {
            return data.get("data");
        }
    }

    /**
     * Holds the code from a logic failure, or a null code plus the original throwable for any
     * other failure.
     */
    public static class CallerException extends RuntimeException {
        final Object code;

        CallerException(Object code, Throwable cause) {
            super(cause);
            this.code = code;
        }
    }

    /**
     * convertLogicException receives the decoded data that the analyzer flagged as an error.
     * convertOtherException receives other failures, which the last test shows arrive as an
     * InvocationException.
     */
    public static class CallerConvertor extends GenericExceptionConvertor<Map<String, Object>> {
        @Override
        protected RuntimeException convertLogicException(Map<String, Object> data) {
            return new CallerException(data.get("code"), null);
        }

        @Override
        protected RuntimeException convertOtherException(Throwable exception) {
            return new CallerException(null, exception);
        }
    }

    private RecordingServer server;
    private HttpInvokerEnvironment env;

    @Before
    public void setUp() throws Exception {
        server = new RecordingServer();
        env = server.environment();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private ResultApi api() {
        return RecordingServer.context("res", env).getService(ResultApi.class);
    }

    @Test
    public void analyzerUnwrapsDataOrRaisesTheCallersException() {
        env.setResultAnalyzer(new CodeAnalyzer());
        env.setExceptionConvertor(new CallerConvertor());
        ResultApi api = api();
        server.answer("{\"code\":0,\"data\":{\"id\":\"1\"}}");
        assertEquals(Collections.singletonMap("id", "1"), api.get("1"));
        // The context still holds the whole decoded reply, code included, after the analyzer has
        // unwrapped data.
        assertEquals(0, ((Map<?, ?>) InvocationContext.get().getActualInvocationResult()).get("code"));

        server.answer("{\"code\":7}");
        try {
            api.get("1");
            fail();
        } catch (CallerException ex) {
            assertEquals(7, ex.code);
        }
        // The whole reply is recorded even when the call ends in the caller's exception.
        assertEquals(7, ((Map<?, ?>) InvocationContext.get().getActualInvocationResult()).get("code"));

    }

    @Test
    public void voidMethodReturnsNull() {
        env.setResultAnalyzer(new CodeAnalyzer());
        server.answer("{\"code\":0,\"data\":\"gone\"}");
        // A Void method returns null, whatever data the reply holds.
        assertNull(api().delete("1"));
    }

    @Test
    public void actualResultReaderReadsTheNestedType() {
        server.answer("{\"data\":[{\"id\":\"1\",\"name\":\"one\"}]}");
        List<Item> items = api().list();
        assertEquals("one", items.get(0).getName());
    }

    @Test
    public void invocationConvertorReplacesTheCall() {
        // The convertor gets the original invocation and returns a replacement whose arguments are
        // used for the request, so the path is built from "replaced" instead of "original".
        env.setInvocationConvertor(invocation -> new MethodInvocation() {
            public Method getMethod() {
                return invocation.getMethod();
            }

            public Object[] getArguments() {
                return new Object[] { "replaced" };
            }

            public Object proceed() {
                return null;
            }

            public Object getThis() {
                return null;
            }

            public AccessibleObject getStaticPart() {
                return invocation.getMethod();
            }
        });
        api().get("original");
        assertEquals("/items/replaced", server.last().path);
    }

    @Test
    public void failedCallsComeOutThroughTheConvertor() {
        // With no exception convertor set, a 500 reply surfaces as an InvocationException whose
        // stack trace text contains HttpStatus[500].
        server.status = 500;
        try {
            api().get("1");
            fail();
        } catch (InvocationException ex) {
            assertTrue(ExceptionUtils.getStackTrace(ex).contains("HttpStatus[500]"));
        }
        // A host the call cannot reach yields an HttpAccessException below the top of the cause
        // chain.
        env.setHost("http://127.0.0.1:1");
        try {
            api().get("1");
            fail();
        } catch (InvocationException ex) {
            assertTrue(ExceptionUtils.indexOfThrowable(ex, HttpAccessException.class) > 0);
        }
        // Once a convertor is set, the same failure comes out as a CallerException whose cause is
        // the InvocationException.
        env.setExceptionConvertor(new CallerConvertor());
        try {
            api().get("1");
            fail();
        } catch (CallerException ex) {
            assertTrue(ex.getCause() instanceof InvocationException);
        }
    }
}
