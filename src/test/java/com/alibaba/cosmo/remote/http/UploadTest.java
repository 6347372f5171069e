/*
 * Checks @UploadFile parameters. File, InputStream, byte[] and UploadFileParam arguments become
 * multipart parts next to the ordinary request params. Each part's filename and content type come
 * from the annotation or from the argument itself. When every upload argument is empty, the
 * request falls back to a URL-encoded form body. Misdeclared upload parameters make the call throw
 * IllegalArgumentException, and the server records no request.
 */
package com.alibaba.cosmo.remote.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.remote.RecordingServer;
import com.alibaba.cosmo.remote.core.support.Service;
import com.alibaba.cosmo.remote.httpclient.HttpMethod;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadTest {

    @Service("up")
    public interface UploadApi {
        /**
         * Each part is named by value; mimeType and filename on the annotation override what the
         * argument would supply.
         */
        @RequestMapping(value = "/upload", method = HttpMethod.POST)
        Map<String, Object> upload(@RequestParam("title") String title,
                @UploadFile(value = "file", mimeType = "text/plain") File file,
                @UploadFile("stream") InputStream stream,
                @UploadFile(value = "bytes", filename = "b.bin") byte[] bytes,
                @UploadFile(value = "param", mimeType = "image/png") UploadFileParam param);

        /**
         * Both upload arguments can be empty here, which the fallback test uses.
         */
        @RequestMapping(value = "/upload", method = HttpMethod.POST)
        Map<String, Object> maybe(@RequestParam("title") String title, @UploadFile("bytes") byte[] bytes,
                @UploadFile("param") UploadFileParam param);

        /**
         * Three misdeclarations follow: a String upload, an empty part name, and one parameter
         * marked both as an upload and as a request param.
         */
        @RequestMapping(value = "/bad", method = HttpMethod.POST)
        Object wrongType(@UploadFile("f") String text);

        @RequestMapping(value = "/bad", method = HttpMethod.POST)
        Object nameless(@UploadFile("") byte[] bytes);

        @RequestMapping(value = "/bad", method = HttpMethod.POST)
        Object both(@UploadFile("f") @RequestParam("f") byte[] bytes);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RecordingServer server;
    private UploadApi api;

    @Before
    public void setUp() throws Exception {
        server = new RecordingServer();
        api = RecordingServer.context("up", server.environment()).getService(UploadApi.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Compares a recorded part's filename, content type and content, where a null expected
     * filename means the part had none.
     */
    private static void assertPart(Map<String, String> part, String filename, String type, String content) {
        assertEquals(filename, part.get("filename"));
        assertEquals(type, part.get("type"));
        assertEquals(content, part.get("content"));
    }

    @Test
    public void uploadsEveryKindBesideTheParams() throws Exception {
        File file = folder.newFile("notes.txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        api.upload("\u590f summer", file, new BufferedInputStream(new ByteArrayInputStream("stream".getBytes())),
                new byte[] { 'b', 'y' }, new UploadFileParam("pic.png", new byte[] { 'p' }));

        Map<String, Map<String, String>> parts = server.last().parts();
        // Upload parts come first in declaration order, and plain params such as title follow
        // them.
        assertEquals("[file, stream, bytes, param, title]", parts.keySet().toString());
        String title = parts.get("title").get("content");
        // The recorded content reads the bytes as ISO-8859-1; decoding those same bytes as UTF-8
        // restores the text, so the part was sent as UTF-8 bytes.
        assertEquals("\u590f summer", new String(title.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        assertEquals("text/plain", parts.get("title").get("type"));
        // The File supplies the filename notes.txt, and mimeType supplies text/plain.
        assertPart(parts.get("file"), "notes.txt", "text/plain", "file body");
        // A stream has no filename and gets application/octet-stream. bytes takes its filename
        // from the annotation, while param takes its filename from UploadFileParam and its type
        // from mimeType.
        assertPart(parts.get("stream"), null, "application/octet-stream", "stream");
        assertPart(parts.get("bytes"), "b.bin", "application/octet-stream", "by");
        assertPart(parts.get("param"), "pic.png", "image/png", "p");
    }

    @Test
    public void emptyUploadsFallBackToAFormBody() {
        // An empty byte array and an UploadFileParam with null content both count as no upload, so
        // only title is sent, form-encoded.
        api.maybe("t", new byte[0], new UploadFileParam("x", (byte[]) null));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", server.last().header("Content-Type"));
        assertEquals("title=t", server.last().body());
    }

    @Test
    public void badUploadParametersAreRefusedOnFirstUse() {
        // Each of the three bad declarations must throw on its call; the loop fails the test if
        // any call returns.
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) {
                    api.wrongType("x");
                } else if (i == 1) {
                    api.nameless(new byte[] { 1 });
                } else {
                    api.both(new byte[] { 1 });
                }
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // No request was sent, so each check happens before the request is built.
        assertTrue(server.requests.isEmpty());
    }
}
