/*
 * Sends DataQService requests through DaasClient to a local gateway that is started fresh for each
 * test on a free port with the single access id demo. The gateway checks the signature, then
 * echoes the module, method, path, query, the headers not added by the client or the signing, and
 * the body or multipart part names as JSON. invoke reads that JSON back into a map. A bad
 * signature makes the gateway refuse the call and the client return null.
 */
package com.aliyun.dataq.service.dbus.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.cosmo.remote.httpclient.HttpMethod;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import gateway.DataqGateway;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DaasClientTest {

    private HttpServer gateway;
    private DaasClient client;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the client URL is built from the port
        // actually bound.
        gateway = DataqGateway.start(0, Collections.singletonMap("demo", "secret"));
        client = new DaasClient("http://127.0.0.1:" + gateway.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the server before the next test starts another one.
        gateway.stop(0);
    }

    /**
     * Only the secret varies, so a test can make the signature wrong while the id, path and module
     * stay valid.
     */
    private DataQService.Builder builder(String secret) {
        DataQService.Builder builder = new DataQService.Builder().setPath("/app/test").setAccessKeyId("demo")
                .setAccessKeySecret(secret);
        // The module goes into the signature header, and the gateway reports it back from there.
        builder.setModuleName("app");
        return builder;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> invoke(DataQService service) throws Exception {
        // The client returns the response body as a String, which is parsed here.
        return new ObjectMapper().readValue((String) client.invoke(service, 5000, 10), Map.class);
    }

    @Test
    public void getSendsHeadersAndQuery() throws Exception {
        Map<String, Object> answer = invoke(builder("secret").addHeader("h1", "v1").addQueryParam("p1", "a b")
                .setHttpMethod(HttpMethod.GET).build());
        assertEquals("app", answer.get("module"));
        assertEquals("GET", answer.get("method"));
        assertEquals("/app/test", answer.get("path"));
        // The space in "a b" has to survive encoding by the client and decoding by the gateway.
        assertEquals(Collections.singletonMap("p1", "a b"), answer.get("query"));
        // The JDK server reports header names with the first letter upper case and the rest lower
        // case, hence H1.
        assertEquals("v1", ((Map<?, ?>) answer.get("headers")).get("H1"));
    }

    @Test
    public void postSendsJsonBodyOrMultipartEntity() throws Exception {
        Map<String, Object> answer = invoke(builder("secret")
                .setRequestBody(new JSONObject(Collections.<String, Object>singletonMap("b1", "v1")))
                .setHttpMethod(HttpMethod.POST).build());
        // The JSONObject body goes out as compact JSON text.
        assertEquals("{\"b1\":\"v1\"}", answer.get("body"));

        // The multipart entity wins over the text body "ignored", and the gateway lists the part
        // names in order.
        DataQService.Builder builder = builder("secret").setRequestBody("ignored");
        builder.setMultipartEntityBuilder(MultipartEntityBuilder.create().addTextBody("k1", "v1")
                .addBinaryBody("file", new byte[] { 1, 2 }, ContentType.APPLICATION_OCTET_STREAM, "f.bin"));
        answer = invoke(builder.setHttpMethod(HttpMethod.POST).build());
        assertEquals(Arrays.asList("k1", "file"), answer.get("parts"));
    }

    @Test
    public void refusedSignatureGivesNull() {
        // A wrong secret makes the gateway answer 401 with an error, which the client turns into
        // null.
        assertNull(client.invoke(builder("wrong").setHttpMethod(HttpMethod.GET).build(), 5000, 10));
    }
}
