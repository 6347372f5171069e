/*
 * Pins down how the mapping annotations shape the outgoing request. It covers whether the body is
 * form or JSON, depending on the HTTP method and the declaration, and path templates filled from
 * arguments and bean properties. It also covers headers, a per-call host, the type-level /v1
 * prefix, and convertors that replace the whole request, its entity or single parameter values.
 * All three interfaces declare the "rules" service, so one context can hand out any of them. setUp
 * builds RulesApi against a fresh recording server, and tests that need different wiring build
 * their own context. A missing host or URI is checked by exception type and message prefix.
 */
package com.alibaba.cosmo.remote.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.remote.RecordingServer;
import com.alibaba.cosmo.remote.core.ServiceException;
import com.alibaba.cosmo.remote.core.support.GenericServiceContext;
import com.alibaba.cosmo.remote.core.support.Service;
import com.alibaba.cosmo.remote.http.HttpInterfaceCallTest.Item;
import com.alibaba.cosmo.remote.httpclient.HttpMethod;
import com.alibaba.cosmo.remote.loader.http.HttpLoadConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.time.LocalDate;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestRulesTest {

    @Service("rules")
    @RequestMapping("/v1")
    public interface RulesApi {
        /**
         * body = FORM forces a URL-encoded body even though other POSTs send JSON; an int[]
         * expands to one pair per element, so { 1, 2 } gives ids=1&ids=2.
         */
        @RequestMapping(value = "/form", method = HttpMethod.POST, body = RequestBody.FORM)
        Void form(@RequestParam("a") String a, @RequestParam("ids") int[] ids);

        /**
         * PUT with no body kind declared sends JSON: the bean's properties come first, then b is
         * added as a named field, giving {"id":"7","name":"n","b":2}.
         */
        @RequestMapping(value = "/json", method = HttpMethod.PUT)
        Void put(@RequestParam Item item, @RequestParam("b") int b);

        /**
         * With several bean and named parameters, the JSON keys follow parameter order, and the
         * bean's properties are spliced in at its position.
         */
        @RequestMapping(value = "/revise", method = HttpMethod.POST, body = RequestBody.JSON)
        Void revise(@RequestParam("note") String note, @RequestParam Item item, @RequestParam("rev") int rev);

        /**
         * With the default method, the parameters go to the query string: the array elements come
         * first, then the bean flattened into id and name. The request still carries a form
         * Content-Type but sends zero body bytes.
         */
        @RequestMapping("/query")
        Void query(@RequestParam("ids") int[] ids, @RequestParam Item item);

        /**
         * {0} takes the first argument, while {1.name} and {1.id} read properties of the second.
         * Values placed in the path are percent-encoded, so "a b" becomes a%20b in the raw path.
         */
        @RequestMapping("/items/{0}/{1.name}?v={1.id}")
        Void path(String id, Item item, @RequestHeader("X-Token") String token);

        @RequestMapping("/host")
        Void host(@RequestHost String host);

        @RequestMapping("/day")
        Void day(@RequestParam("day") LocalDate day);

        /**
         * packing names a RequestEntityConvertor that builds the request body from the method and
         * its arguments.
         */
        @RequestMapping(value = "/text", method = HttpMethod.POST, packing = TextEntity.class)
        Void text(String text);
    }

    @Service("rules")
    public interface ConvertedApi {
        /**
         * using names a RequestConvertor that builds the whole load config from the arguments, URI
         * and HTTP method included, so the mapping itself needs no path.
         */
        @RequestMapping(using = WholeRequest.class)
        Void converted(String id);
    }

    @Service("rules")
    public interface NoUriApi {
        /**
         * A mapping with neither a path nor a convertor; calling it throws
         * IllegalArgumentException whose message starts with "No uri".
         */
        @RequestMapping
        Void nothing();
    }

    /**
     * Builds the request directly from the arguments: converted("9") requests /converted/9 with
     * DELETE.
     */
    public static class WholeRequest implements RequestConvertor {
        @Override
        public HttpLoadConfig convert(Method invokeMethod, Object[] args) {
            HttpLoadConfig config = new HttpLoadConfig();
            config.setUri("/converted/" + args[0]);
            config.setMethod(HttpMethod.DELETE);
            return config;
        }
    }

    /**
     * Wraps the first argument in a text/plain StringEntity. ContentType.TEXT_PLAIN carries
     * ISO-8859-1, which is the charset the test sees in Content-Type.
     */
    public static class TextEntity implements RequestEntityConvertor {
        @Override
        public HttpEntity convert(Method invokeMethod, Object[] args) {
            return new StringEntity((String) args[0], ContentType.TEXT_PLAIN);
        }
    }

    /**
     * Formats a LocalDate parameter as day, month and year joined by dots with no zero padding;
     * canDo accepts exactly LocalDate. It applies here only because the last test registers it on
     * a factory.
     */
    public static class DayConvertor implements TypedRequestParamConvertor<LocalDate> {
        @Override
        public boolean canDo(Type target) {
            return target == LocalDate.class;
        }

        @Override
        public Object convert(LocalDate value) {
            return value.getDayOfMonth() + "." + value.getMonthValue() + "." + value.getYear();
        }
    }

    private RecordingServer server;
    private RulesApi api;

    @Before
    public void setUp() throws Exception {
        server = new RecordingServer();
        api = RecordingServer.context("rules", server.environment()).getService(RulesApi.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void bodyKindFollowsMethodAndDeclaration() {
        api.form("x y", new int[] { 1, 2 });
        // "x y" is form-encoded as x+y, and the array repeats its key once per element.
        assertEquals("a=x+y&ids=1&ids=2", server.last().body());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", server.last().header("Content-Type"));
        assertEquals("/v1/form", server.last().path);

        api.put(new Item("7", "n"), 2);
        assertEquals("PUT", server.last().method);
        assertEquals("{\"id\":\"7\",\"name\":\"n\",\"b\":2}", server.last().body());

        api.query(new int[] { 3, 4 }, new Item("7", "n"));
        assertEquals("ids=3&ids=4&id=7&name=n", server.last().query);
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", server.last().header("Content-Type"));
        assertEquals(0, server.last().bytes.length);
    }

    @Test
    public void jsonBodySplicesBeansBetweenNamedValues() {
        api.revise("n", new Item("7", "tea"), 5);
        assertEquals("{\"note\":\"n\",\"id\":\"7\",\"name\":\"tea\",\"rev\":5}", server.last().body());

        // An Item whose fields are both null adds no keys, so only the named values remain.
        api.revise("n", new Item(), 5);
        assertEquals("{\"note\":\"n\",\"rev\":5}", server.last().body());
    }

    @Test
    public void pathValuesHeadersAndHost() throws Exception {
        api.path("a b", new Item("1", "n"), "tok");
        assertEquals("/v1/items/a%20b/n", server.last().rawPath);
        assertEquals("v=1", server.last().query);
        assertEquals("tok", server.last().header("X-Token"));

        try (RecordingServer other = new RecordingServer()) {
            api.host(other.url());
            assertEquals("/v1/host", other.last().path);
        }
    }

    @Test
    public void moduleEnvironmentWinsOverTheDefault() throws Exception {
        try (RecordingServer other = new RecordingServer()) {
            HttpInvokerEnvironment global = other.environment();
            global.setHttpClient(HttpClientBuilder.create().setUserAgent("global").build());
            HttpInvokerEnvironment module = server.environment();
            module.setHttpClient(HttpClientBuilder.create().setUserAgent("module").build());
            GenericServiceContext context = RecordingServer.context("rules", module);
            context.setEnvironment(global);
            context.getService(RulesApi.class).put(null, 1);
            assertEquals("module", server.last().header("User-Agent"));
            assertTrue(other.requests.isEmpty());
        }
    }

    @Test
    public void missingHostOrUriIsRefused() {
        // A bare environment with no host makes the call fail with a ServiceException whose
        // message starts with "Can't find host".
        GenericServiceContext context = RecordingServer.context("rules", new HttpInvokerEnvironment());
        try {
            context.getService(RulesApi.class).put(null, 1);
            fail();
        } catch (ServiceException ex) {
            assertTrue(ex.getMessage().startsWith("Can't find host"));
        }
        try {
            RecordingServer.context("rules", server.environment()).getService(NoUriApi.class).nothing();
            fail();
        } catch (IllegalArgumentException ex) {
            assertTrue(ex.getMessage().startsWith("No uri"));
        }
    }

    @Test
    public void convertorsBuildTheRequestOrItsEntity() {
        RecordingServer.context("rules", server.environment()).getService(ConvertedApi.class).converted("9");
        assertEquals("DELETE", server.last().method);
        assertEquals("/converted/9", server.last().path);

        api.text("plain words");
        assertEquals("plain words", server.last().body());
        assertEquals("text/plain; charset=ISO-8859-1", server.last().header("Content-Type"));
    }

    @Test
    public void typedConvertorRegisteredOnTheFactory() {
        // The day parameter reaches DayConvertor only because this factory holds it and is
        // registered for the "rules" service on the context.
        JsonResultHttpInvokerFactory factory = new JsonResultHttpInvokerFactory();
        factory.registerTypedRequestParamConvertor(new DayConvertor());
        GenericServiceContext context = RecordingServer.context("rules", server.environment());
        context.registerInvokerFactory("rules", factory);
        context.getService(RulesApi.class).day(LocalDate.of(2024, 1, 2));
        assertEquals("day=2.1.2024", server.last().query);
    }
}
