/*
 * End-to-end tests of the signed environments against a RecordingServer. Each test builds a
 * context for module "signed" with credentials "id" and "key" and a real HTTP client, calls
 * SignedApi, and recomputes the expected headers with Signatures from what the server actually
 * received. The tests cover the dtboost, DataPlus and base schemes, credentials set on a dtboost
 * context after it is built, and refusal of a body that cannot be sent twice.
 */
package com.alibaba.cosmo.remote.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.remote.RecordingServer;
import com.alibaba.cosmo.remote.core.ResultAnalyzer;
import com.alibaba.cosmo.remote.core.support.GenericServiceContext;
import com.alibaba.cosmo.remote.core.support.Service;
import com.alibaba.cosmo.remote.http.HttpInvokerEnvironment;
import com.alibaba.cosmo.remote.http.JsonResultHttpInvokerFactory;
import com.alibaba.cosmo.remote.http.RequestMapping;
import com.alibaba.cosmo.remote.http.RequestParam;
import com.alibaba.cosmo.remote.http.UploadFile;
import com.alibaba.cosmo.remote.httpclient.HttpClientUtils;
import com.alibaba.cosmo.remote.httpclient.HttpMethod;
import com.alibaba.cosmo.support.utils.Signatures;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SignedEnvironmentTest {

    /**
     * There are three calls: a GET with two query parameters declared in the order b, a; a POST
     * whose parameter goes out as the JSON body; and a POST that uploads a stream.
     */
    @Service("signed")
    public interface SignedApi {
        @RequestMapping("/q")
        Map<String, Object> get(@RequestParam("b") String b, @RequestParam("a") String a);

        @RequestMapping(value = "/p", method = HttpMethod.POST)
        Map<String, Object> post(@RequestParam("name") String name);

        @RequestMapping(value = "/u", method = HttpMethod.POST)
        Map<String, Object> upload(@UploadFile("file") InputStream in);
    }

    /**
     * Treats every response as good data and returns it unchanged, so calls through the dtboost
     * context get the raw map.
     */
    public static class PassAnalyzer implements ResultAnalyzer<Object> {
        public boolean isErrorData(Object data) {
            return false;
        }

        public String toErrorMessage(Object data) {
            return null;
        }

        public Object toActualData(Object data) {
            return data;
        }
    }

    private RecordingServer server;

    @Before
    public void setUp() throws Exception {
        server = new RecordingServer().answer("{\"ok\":true}");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Sets the host, the credentials and an explicit HTTP client on the environment before the
     * context is built around it.
     */
    private SignedApi api(SignedHttpInvokerEnvironment env) {
        env.setHost(server.url());
        env.setAccessId("id");
        env.setAccessKey("key");
        env.setHttpClient(HttpClientUtils.createHttpClient());
        GenericServiceContext context = new GenericServiceContext();
        context.setEnvironment(env);
        context.addEnvironment("signed", env);
        context.registerInvokerFactory("signed", new JsonResultHttpInvokerFactory());
        return context.getService(SignedApi.class);
    }

    private String signedUrl(RecordingServer.Request r) {
        // The signed URL is the raw path plus the raw query when there is one, matching what the
        // client sent.
        return r.query == null ? r.rawPath : r.rawPath + '?' + r.query;
    }

    private void assertDtboostSigned(RecordingServer.Request r, String module) throws Exception {
        String md5 = r.header("Content-MD5");
        // Content-MD5 must be the MD5 of the received body, or Signatures' empty-string MD5 when
        // the body is empty.
        assertEquals(r.bytes.length == 0 ? Signatures.EMPTY_STRING_MD5 : Signatures.toMd5(r.bytes), md5);
        // Recomputes the dtboost signature from the module, the credentials, and the method, URL,
        // Date header and MD5 the server saw.
        assertEquals(Signatures.sign4Dtboost(module, "id", "key", r.method, signedUrl(r), r.header("Date"), md5),
                r.header("signature"));
    }

    @Test
    public void dtboostSignsEveryCall() throws Exception {
        DtboostSignedHttpInvokerEnvironment env = new DtboostSignedHttpInvokerEnvironment();
        env.setModule("mod");
        SignedApi api = api(env);
        assertEquals(true, api.post("x").get("ok"));
        assertDtboostSigned(server.last(), "mod");
        api.get("2", "1");
        // A GET carries no Content-MD5 header and is signed without it.
        assertEquals(null, server.last().header("Content-MD5"));
        // The query keeps the declared parameter order, b=2 before a=1.
        assertEquals(Signatures.sign4Dtboost("mod", "id", "key", "GET", "/q?b=2&a=1", server.last().header("Date")),
                server.last().header("signature"));
    }

    @Test
    public void dataPlusSignsWhatIsSent() throws Exception {
        DataPlusSignedHttpInvokerEnvironment env = new DataPlusSignedHttpInvokerEnvironment();
        env.setModule("mod");
        SignedApi api = api(env);
        // The first round checks the POST and the second the GET; both are checked against the
        // Authorization header.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                api.post("x");
            } else {
                api.get("2", "1");
            }
            RecordingServer.Request r = server.last();
            assertEquals(Signatures.sign4Dataplus("mod", "id", "key", r.method, r.header("Accept"), r.header("Date"),
                    signedUrl(r), r.header("Content-Type"), r.header("Content-MD5")), r.header("Authorization"));
        }
        // The POST body is {"name":"x"}, so its MD5 is checked directly.
        assertEquals(Signatures.toMd5("{\"name\":\"x\"}"), server.requests.get(0).header("Content-MD5"));
    }

    @Test
    public void baseSignsTheSortedQuery() throws Exception {
        api(new BaseSignedHttpInvokerEnvironment()).get("2", "1");
        // The expected signature is over the sorted query a=1&b=2, although get declares b before
        // a.
        assertEquals("id:" + Signatures.sign4Base("a=1&b=2", "key"), server.last().header("signature"));
    }

    @Test
    public void dtboostContextPassesCredentialsSetAfterConstruction() throws Exception {
        // Module "signed" with the pass-through analyzer and a JSON invoker factory; the endpoint
        // and credentials are set only afterwards.
        GenericDtboostServiceContext<Object> context = new GenericDtboostServiceContext<>("signed",
                new PassAnalyzer(), null, new JsonResultHttpInvokerFactory(), null);
        context.setEndpoint(server.url());
        context.setAccessId("id");
        context.setAccessKey("key");
        context.getService(SignedApi.class).post("x");
        // Before setModule, the context's own module name "signed" goes into the signature.
        assertDtboostSigned(server.last(), "signed");
        // Changing the module afterwards changes the signature of the next call.
        context.setModule("mod");
        context.getService(SignedApi.class).post("x");
        assertDtboostSigned(server.last(), "mod");
    }

    @Test
    public void nonRepeatableEntityIsRefusedBeforeSending() {
        DtboostSignedHttpInvokerEnvironment env = new DtboostSignedHttpInvokerEnvironment();
        env.setModule("mod");
        try {
            // The BufferedInputStream body counts as un-repeatable: the call must fail with that
            // word in its stack trace.
            api(env).upload(new BufferedInputStream(new ByteArrayInputStream(new byte[] { 1 })));
            fail();
        } catch (RuntimeException ex) {
            assertTrue(ExceptionUtils.getStackTrace(ex).contains("un-repeatable"));
        }
        // The refusal happened before anything reached the server.
        assertTrue(server.requests.isEmpty());
    }
}
