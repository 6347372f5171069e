/*
 * Test HTTP server on a free loopback port. Each incoming request is copied into a Request record
 * and appended to requests, then answered with the current status, content type and responder
 * output. Tests change those public volatile fields or call answer between calls, build
 * environments and service contexts that point at url(), and inspect last() or requests
 * afterwards. close() stops the server.
 */
package com.alibaba.cosmo.remote;

import com.alibaba.cosmo.remote.core.Environment;
import com.alibaba.cosmo.remote.core.support.GenericServiceContext;
import com.alibaba.cosmo.remote.http.HttpInvokerEnvironment;
import com.alibaba.cosmo.remote.http.JsonResultHttpInvokerFactory;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTTP server on 127.0.0.1 that records every request and answers with what the test sets.
 */
public class RecordingServer implements AutoCloseable {

    /**
     * Snapshot of one received request; handle fills every field before the record is added to
     * requests.
     */
    public static class Request {
        public String method;
        public String path;
        /**
         * The undecoded path, used where the exact bytes sent matter, such as when recomputing
         * signatures.
         */
        public String rawPath;
        /**
         * The raw query, or null when the request had none.
         */
        public String query;
        public Headers headers;
        public byte[] bytes;

        /**
         * Decodes the whole body as UTF-8.
         */
        public String body() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            // First value of the named header, or null when it is absent; Headers lookups ignore
            // case.
            return headers.getFirst(name);
        }

        /**
         * The parts of a multipart body by name: "filename", "type" and "content" (ISO-8859-1).
         */
        public Map<String, Map<String, String>> parts() {
            // Takes everything after the last "boundary=" in the Content-Type header as the
            // boundary.
            String boundary = header("Content-Type").replaceAll(".*boundary=", "");
            Map<String, Map<String, String>> parts = new LinkedHashMap<>();
            // ISO-8859-1 maps each byte to exactly one char, so binary content survives the string
            // split unchanged.
            String[] chunks = new String(bytes, StandardCharsets.ISO_8859_1).split("--" + boundary);
            // Skips the first chunk, which is the preamble before the first boundary, and the last
            // chunk, which is the closing "--" and any trailing bytes.
            for (int i = 1; i < chunks.length - 1; i++) {
                // A part's headers end at the first blank line; its body starts four characters
                // later.
                int split = chunks[i].indexOf("\r\n\r\n");
                String head = chunks[i].substring(0, split);
                Map<String, String> part = new LinkedHashMap<>();
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                part.put("filename", filename.find() ? filename.group(1) : null);
                Matcher type = Pattern.compile("Content-Type: ([^\r;]*)").matcher(head);
                part.put("type", type.find() ? type.group(1) : null);
                // Drops the CRLF that precedes the next boundary. For example, the chunk
                // "\r\nhead\r\n\r\nabc\r\n" gives the content "abc".
                part.put("content", chunks[i].substring(split + 4, chunks[i].length() - 2));
                // Parts are keyed by field name. A repeated name keeps the last part's data but
                // its first position, since LinkedHashMap keeps insertion order.
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                name.find();
                parts.put(name.group(1), part);
            }
            return parts;
        }
    }

    private final HttpServer server;
    /**
     * Copy-on-write, so the test thread can read the list while the server thread appends to it.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public volatile int status = 200;
    public volatile String contentType = "application/json;charset=UTF-8";
    /**
     * By default the server answers with an empty JSON object.
     */
    public volatile Function<Request, String> responder = r -> "{}";

    public RecordingServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Replaces the responder with a fixed body for every later request and returns this for
     * chaining.
     */
    public RecordingServer answer(String body) {
        responder = r -> body;
        return this;
    }

    /**
     * An environment whose host is this server.
     */
    public HttpInvokerEnvironment environment() {
        // Each call gives a fresh environment with no client set.
        HttpInvokerEnvironment env = new HttpInvokerEnvironment();
        env.setHost(url());
        return env;
    }

    /**
     * A context with the environment as default and module environment, and a JSON invoker
     * factory for the module.
     */
    public static GenericServiceContext context(String module, Environment env) {
        // Registers the same environment both as the default and under the module, so either
        // lookup resolves to this server.
        GenericServiceContext context = new GenericServiceContext();
        context.setEnvironment(env);
        context.addEnvironment(module, env);
        context.registerInvokerFactory(module, new JsonResultHttpInvokerFactory());
        return context;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Request last() {
        // Throws IndexOutOfBoundsException while no request has been received.
        return requests.get(requests.size() - 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.rawPath = exchange.getRequestURI().getRawPath();
        request.query = exchange.getRequestURI().getRawQuery();
        request.headers = exchange.getRequestHeaders();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The body is read completely before answering, and the request is recorded before the
        // responder runs, so a responder already finds it in requests.
        try (InputStream in = exchange.getRequestBody()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
        }
        request.bytes = buf.toByteArray();
        requests.add(request);
        // The responder field is read once per request, so a test may swap it between calls.
        byte[] out = responder.apply(request).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of unknown
        // length.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges still in flight.
        server.stop(0);
    }
}
