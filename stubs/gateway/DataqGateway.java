/*
 * Stand-in for the DataQ gateway: listens on 127.0.0.1, checks each request's Dtboost signature and
 * Content-MD5 against the access keys it was started with, and answers with what it received.
 *
 * Usage: DataqGateway <port> <accessId:accessKey>...
 */
package gateway;

import com.alibaba.cosmo.support.utils.Signatures;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class DataqGateway {

    /** Headers that the HTTP client or the signing adds; the others are reported back. */
    private static final List<String> TRANSPORT_HEADERS = Arrays.asList("host", "connection", "user-agent",
            "accept-encoding", "content-length", "transfer-encoding", "date", "content-md5", "signature");

    private static final Pattern PART_NAME = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]*)\"");

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, String> accessKeys;

    private DataqGateway(Map<String, String> accessKeys) {
        this.accessKeys = accessKeys;
    }

    public static HttpServer start(int port, Map<String, String> accessKeys) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        DataqGateway gateway = new DataqGateway(accessKeys);
        server.createContext("/", gateway::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> keys = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            keys.put(pair[0], pair[1]);
        }
        HttpServer server = start(Integer.parseInt(args[0]), keys);
        System.out.println("DataQ gateway stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
        }
        return buf.toByteArray();
    }

    /**
     * The reason the request is refused, or null when its signature and MD5 hold.
     */
    private String check(HttpExchange exchange, String header, String[] sign, byte[] body) throws Exception {
        if (sign == null) {
            return "missing or malformed signature";
        }
        String accessKey = accessKeys.get(sign[1]);
        if (accessKey == null) {
            return "unknown access id: " + sign[1];
        }
        String contentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
        if (contentMd5 != null) {
            String actual = body.length == 0 ? Signatures.EMPTY_STRING_MD5 : Signatures.toMd5(body);
            if (!contentMd5.equals(actual)) {
                return "Content-MD5 does not match the body";
            }
        }
        String url = exchange.getRequestURI().getRawPath();
        if (exchange.getRequestURI().getRawQuery() != null) {
            url = url + '?' + exchange.getRequestURI().getRawQuery();
        }
        String date = exchange.getRequestHeaders().getFirst("Date");
        if (date == null) {
            return "missing Date";
        }
        String expected = Signatures.sign4Dtboost(sign[0], sign[1], accessKey, exchange.getRequestMethod(), url,
                date, contentMd5);
        return expected.equals(header) ? null : "signature does not match";
    }

    private Map<String, Object> describe(HttpExchange exchange, String[] sign, byte[] body) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("module", sign[0]);
        result.put("accessId", sign[1]);
        result.put("method", exchange.getRequestMethod());
        result.put("path", exchange.getRequestURI().getPath());
        Map<String, String> query = new LinkedHashMap<>();
        for (NameValuePair pair : URLEncodedUtils.parse(exchange.getRequestURI(), StandardCharsets.UTF_8)) {
            query.put(pair.getName(), pair.getValue());
        }
        result.put("query", query);
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            if (!TRANSPORT_HEADERS.contains(entry.getKey().toLowerCase())) {
                headers.put(entry.getKey(), String.join(",", entry.getValue()));
            }
        }
        result.put("headers", headers);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            List<String> parts = new ArrayList<>();
            Matcher matcher = PART_NAME.matcher(new String(body, StandardCharsets.ISO_8859_1));
            while (matcher.find()) {
                parts.add(matcher.group(1));
            }
            result.put("parts", parts);
        } else {
            result.put("body", new String(body, StandardCharsets.UTF_8));
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        Map<String, Object> answer;
        try {
            byte[] body = readBody(exchange);
            String header = exchange.getRequestHeaders().getFirst("signature");
            String[] sign = header == null ? null : Signatures.spliteSign4Dtboost(header);
            String refusal = check(exchange, header, sign, body);
            if (refusal == null) {
                status = 200;
                answer = describe(exchange, sign, body);
            } else {
                status = 401;
                answer = new LinkedHashMap<>();
                answer.put("error", refusal);
            }
        } catch (Exception ex) {
            status = 400;
            answer = new LinkedHashMap<>();
            answer.put("error", String.valueOf(ex));
        }
        byte[] out = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
