/*
 * Checks that a proxy built from an annotated interface turns method calls into HTTP requests to a
 * recording server, and maps the JSON reply back onto a bean. Each test queues a reply with
 * answer, calls the proxy, then reads the method, path, query, body and headers of the last
 * recorded request. setUp builds a fresh server and a proxy for the "demo" service, and tearDown
 * closes the server, so each test starts with no recorded requests.
 */
package com.alibaba.cosmo.remote.http;

import static org.junit.Assert.assertEquals;

import com.alibaba.cosmo.remote.RecordingServer;
import com.alibaba.cosmo.remote.core.support.Service;
import com.alibaba.cosmo.remote.httpclient.HttpMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpInterfaceCallTest {

    /**
     * Plain bean with a no-argument constructor and getters and setters. It serves both as the
     * decoded JSON result and as the JSON request body, and other tests in this package import it.
     */
    public static class Item {
        private String id;
        private String name;

        public Item() {
        }

        public Item(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Service("demo")
    public interface ItemApi {
        @RequestMapping("/items/{0}")
        Item get(String id, @RequestParam("q") String q);

        @RequestMapping(value = "/items", method = HttpMethod.POST)
        Item create(@RequestParam Item item);
    }

    private RecordingServer server;
    private ItemApi api;

    @Before
    public void setUp() throws Exception {
        server = new RecordingServer();
        api = RecordingServer.context("demo", server.environment()).getService(ItemApi.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void getWithPathValueAndQueryReadsJsonResult() {
        server.answer("{\"id\":\"7\",\"name\":\"seven\"}");
        Item item = api.get("7", "a b");
        assertEquals("seven", item.getName());
        assertEquals("GET", server.last().method);
        assertEquals("/items/7", server.last().path);
        // The space in "a b" is form-encoded in the query as a plus sign.
        assertEquals("q=a+b", server.last().query);
    }

    @Test
    public void postSendsJsonBody() {
        server.answer("{\"id\":\"8\",\"name\":\"new\"}");
        Item item = api.create(new Item(null, "new"));
        assertEquals("8", item.getId());
        assertEquals("POST", server.last().method);
        assertEquals("/items", server.last().path);
        assertEquals("{\"name\":\"new\"}", server.last().body());
        assertEquals("application/json; charset=UTF-8", server.last().header("Content-Type"));
    }
}
