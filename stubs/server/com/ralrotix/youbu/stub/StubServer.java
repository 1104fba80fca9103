/*
 * Serves requests under /youbu/ on a local JDK HttpServer with a cached thread pool. handle strips
 * the root from the path, merges the query and the URL-encoded or multipart body into one map,
 * with body values replacing query values of the same name and file parts kept apart, and passes
 * both to YoubuService.call. A null answer becomes 404, a byte array an octet stream, and anything
 * else Gson JSON with dates as yyyy-MM-dd HH:mm:ss. setFailing answers a counted 500 after the
 * body is read, and a RuntimeException gives a 500 with its text.
 */
package com.ralrotix.youbu.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the app's own web server, which can't be had: a small working replacement on the
 * JDK's HttpServer, data in memory (YoubuService). It answers every URL of Constant under /youbu/,
 * taking the app's form posts and multipart uploads (text as UTF-8) and answering JSON, files and
 * images. Its port comes from the setting youbu.port (default 8765); port 0 takes a free one.
 *
 * Run on its own: mvn -B test-compile exec:java (see README).
 */
public class StubServer {

    public static final String ROOT = "/youbu/";

    private final HttpServer server;
    private final YoubuService service = new YoubuService();
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private final AtomicInteger errors = new AtomicInteger();
    private volatile boolean failing;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(ROOT, this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The root the app's settings youbu.server and youbu.server.test take to reach this server.
     */
    public String root() {
        return "http://localhost:" + port() + ROOT;
    }

    public YoubuService service() {
        return service;
    }

    /** While failing, every request is answered HTTP 500 with a short text, as a server in trouble does. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** How many requests were answered HTTP 500 while failing. */
    public int errors() {
        return errors.get();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.getInteger("youbu.port", 8765)).start();
        System.out.println("stub server at " + server.root());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                // Takes the text after boundary= up to any semicolon and drops quotes, so
                // boundary="abc"; x gives abc.
                String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0];
                parseMultipart(body, boundary.replace("\"", ""), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
            }
            if (failing) {
                errors.incrementAndGet();
                send(exchange, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = service.call(path, params, files);
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Text parts go to params, parts with a file name to files, each under its field name.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                files.put(name, content);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
