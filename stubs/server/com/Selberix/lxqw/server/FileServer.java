package com.Selberix.lxqw.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the download server a game update comes from: serves the files a test puts on it
 * at 127.0.0.1, whole or by "Range: bytes=a-b" (206 with Content-Range), 404 for any other path,
 * and keeps the ranges asked for. A test can make it fail (503) ranges from some offset on.
 *
 *   FileServer files = FileServer.start().put("game.apk", bytes);
 *   files.url("game.apk"), files.ranges(), files.refuseFrom(100000), files.refuseFrom(-1)
 */
public class FileServer {
    private final HttpServer http;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private volatile long refuseFrom = -1;

    private FileServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
    }

    public static FileServer start() throws IOException {
        FileServer server = new FileServer();
        server.http.start();
        return server;
    }

    public FileServer put(String name, byte[] content) {
        files.put("/" + name, content);
        return this;
    }

    public String url(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
    }

    /** Ranges starting at offset or later are answered 503 from now on; -1 serves them again. */
    public FileServer refuseFrom(long offset) {
        refuseFrom = offset;
        return this;
    }

    /** The Range headers asked for, in order ("" for a whole-file request). */
    public List<String> ranges() {
        return new ArrayList<>(ranges);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = file.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            from = Integer.parseInt(bounds[0]);
            if (refuseFrom >= 0 && from >= refuseFrom) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            if (bounds.length > 1 && !bounds[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            status = 206;
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, from, to - from + 1);
        }
    }
}
