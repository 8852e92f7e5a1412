package com.Selberix.lxqw.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.melbenex.library.util.GZIP;

/**
 * Stands in for the XData event collector, the api_server the JF adapter is given in CAST_INIT_JF
 * (plain). A POST carries a gzipped body of event records, one JSON object a line
 * ({"time","appId","src","event","params","envInfo"}). It keeps every record and answers
 * {"state":{"code":2000000,"msg":"ok"}}; while refusing it keeps nothing and answers
 * {"state":{"code":5000000,"msg":"busy"}}. Each record it keeps is printed as
 * "[to collector] <event> <params>".
 *
 * In a test:
 *   XDataCollector collector = XDataCollector.start();   // 127.0.0.1, a free port
 *   collector.url()                                       // what api_server must hold
 *   collector.refuse(true)                                // refuses what comes until refuse(false)
 *   collector.events("game.level")                        // the records of that event it kept
 *   collector.refused("game.level")                       // the records of that event it refused
 */
public class XDataCollector {
    public static final int SUCCESS = 2000000;

    private final HttpServer http;
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());
    private volatile boolean refusing;
    private final List<JsonObject> refused = Collections.synchronizedList(new ArrayList<JsonObject>());

    private XDataCollector() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
    }

    public static XDataCollector start() throws IOException {
        XDataCollector collector = new XDataCollector();
        collector.http.start();
        return collector;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/log/gbi_log";
    }

    public void refuse(boolean refusing) {
        this.refusing = refusing;
    }

    public List<JsonObject> events(String name) {
        return named(events, name);
    }

    public List<JsonObject> refused(String name) {
        return named(refused, name);
    }

    private static List<JsonObject> named(List<JsonObject> records, String name) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (records) {
            for (JsonObject record : records) {
                if (name.equals(record.get("event").getAsString())) {
                    out.add(record);
                }
            }
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 4000400;
        String msg = "unreadable";
        try {
            String body = new String(GZIP.uncompressToByte(exchange.getRequestBody().readAllBytes()), StandardCharsets.UTF_8);
            List<JsonObject> records = new ArrayList<>();
            for (String line : body.split("\n")) {
                JsonElement record = JsonParser.parseString(line);
                if (!record.isJsonObject() || !record.getAsJsonObject().has("event")) {
                    throw new IOException("not an event record: " + line);
                }
                records.add(record.getAsJsonObject());
            }
            if (refusing) {
                code = 5000000;
                msg = "busy";
                refused.addAll(records);
            } else {
                for (JsonObject record : records) {
                    System.out.println("[to collector] " + record.get("event").getAsString() + " " + record.get("params"));
                }
                events.addAll(records);
                code = SUCCESS;
                msg = "ok";
            }
        } catch (Exception e) {
            System.out.println("[collector] not read: " + e);
        }
        JsonObject state = new JsonObject();
        state.addProperty("code", code);
        state.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("state", state);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
