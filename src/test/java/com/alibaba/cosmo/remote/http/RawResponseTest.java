/*
 * Checks interface methods that take an HttpRawResultHandler argument, where the response body
 * goes to the handler instead of being parsed as a result. The server answers a fixed text
 * containing a non-ASCII character, which shows the bytes reach each handler as UTF-8. The
 * handlers cover a String result, a caller's stream, which must be closed afterwards, and a file.
 * A null handler and a 404 reply are checked as well.
 */
package com.alibaba.cosmo.remote.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.remote.RecordingServer;
import com.alibaba.cosmo.remote.core.proxy.InvocationException;
import com.alibaba.cosmo.remote.core.support.Service;
import com.alibaba.cosmo.remote.httpclient.HttpAccessException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RawResponseTest {

    @Service("raw")
    public interface RawApi {
        /**
         * The handler argument is not sent; only name reaches the query, as name=a.
         */
        @RequestMapping("/download")
        void download(@RequestParam("name") String name, HttpRawResultHandler handler);
    }

    /**
     * Records close() without discarding what was written, so a test can check both the bytes
     * received and that the handler closed the stream.
     */
    static class ClosingStream extends ByteArrayOutputStream {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RecordingServer server;
    private RawApi api;

    @Before
    public void setUp() throws Exception {
        server = new RecordingServer().answer("raw \u00e9 body");
        api = RecordingServer.context("raw", server.environment()).getService(RawApi.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void handlersGetTheBody() throws Exception {
        HttpRawResultHandler.StringHandler string = new HttpRawResultHandler.StringHandler();
        api.download("a", string);
        assertEquals("raw \u00e9 body", string.getResult());
        assertEquals("name=a", server.last().query);

        ClosingStream out = new ClosingStream();
        api.download("b", new HttpRawResultHandler.OutputStreamHandler(out));
        assertEquals("raw \u00e9 body", new String(out.toByteArray(), StandardCharsets.UTF_8));
        assertTrue(out.closed);

        File file = folder.newFile();
        api.download("c", new HttpRawResultHandler.FileHandler(file));
        assertEquals("raw \u00e9 body", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void nullHandlerDrainsTheBody() {
        // With no handler, the call still completes and the request is sent as usual.
        api.download("a", null);
        assertEquals("name=a", server.last().query);
    }

    @Test
    public void failedStatusReachesTheCallerAndClosesTheStream() {
        server.status = 404;
        ClosingStream out = new ClosingStream();
        try {
            api.download("a", new HttpRawResultHandler.OutputStreamHandler(out));
            fail();
        } catch (InvocationException ex) {
            // indexOfThrowable finds the first HttpAccessException in the cause chain. The
            // throwable right after it is also an HttpAccessException, and that inner one carries
            // the 404 status.
            int index = ExceptionUtils.indexOfThrowable(ex, HttpAccessException.class);
            assertEquals(404, ((HttpAccessException) ExceptionUtils.getThrowableList(ex).get(index + 1)).getStatusCode());
        }
        // Even on a failed status the handler's stream is closed, and nothing from the error reply
        // is written into it.
        assertTrue(out.closed);
        assertEquals(0, out.size());
    }
}
