package com.Selberix.lxqw.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import cn.dallevan.base.security.CipherUtil;
import cn.dallevan.base.security.CryptoManager;
import cn.dallevan.base.utils.GZIP;
import cn.dallevan.port.ChannelBilling;

/**
 * Stands in for the platform server the SDK talks to (a sign-in, billing and config service; plain).
 * It speaks the app's wire format with the app's own crypto classes: a POST to {@code <url>/<key>}
 * carries {"v","k","i","d"}; k and i are the body's AES key and iv wrapped with the RSA key of
 * version v (0: the pair below, whose public half the app ships; later versions: the session keys
 * "system.getSecurityKey" hands out); d is the body {"id","client","data"}, gzipped first when large.
 * The answer {"state":{"code","msg","subCode","desc"},"data"} goes back as {"c":1,"d":...} under
 * the same key and iv; a request it cannot read gets {"c":0}.
 *
 * In a test:
 *   PlatformServer server = PlatformServer.start();      // 127.0.0.1, a free port
 *   server.config()                                       // what the app's config must hold: "route" to here
 *   server.setConfig("{\"statConfig\":{...}}")            // what "system.config.check" answers (route added)
 *   server.on("act.sign", r -> Reply.ok(r.data))          // answers another key; one small handler per key
 *                                                         // ("res.game.check" answers no update until a test says otherwise)
 *   server.refuse("pay.order.create", 5000003, "busy")    // the next request for that key fails so
 *   server.markPaid(server.orderOf(cpOrderId))            // orders from "pay.order.create" stay unpaid until then
 *   server.received("account.login"), server.logLines()   // what reached it
 *   server.holdPcOrder(uuid, detail)                      // the PC order a pay QR's uuid names
 *   server.pcLoginUser(uuid)                              // the user a login QR's uuid was confirmed for
 */
public class PlatformServer {
    public static final int SUCCESS = 2000000;
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAM5AgsltGdFfGPf8vH654jUDDHQzZvQwuU/ybix+acLzrUHZPTFf514njPiPxc8BTDURayxb5YiteHglUxphyvDAF2f5etV3mJysakSE4EhA8KMt+XfuAYDIFIR3jLzq6Ex5vP47OqW1XcoUCfeI20Z9WmJInzwn4oqVr7ajhORJAgMBAAECgYEAnTEVfKal8qhjwzzf/EV3XafBKh6y7JDl60R9K3P87xQAjBshRCwvjdbe3eHVhHsctaVc5SX0vkJXeloYCBdYLt18CMExbht2TMymLDDObgDXwt7UkdmybMIHTzf2k40/4ZUlVAhzHl7wPEtFlBadIn4m5WZWh7zHvvDzYD3Y1nECQQD1EjeA9p/G3qO/OeTsM2AA/2wZRdrH69D7UzD6EYXsmamYPYOtioFt9e5Zib+n8ZgEmFj/dOKzw9bkMTzG4PxjAkEA13MgXvXp5HL+1hbYUDsXCZrNthdEbY0IZ3pyWS9NCH/N7aksIHYbx+UF1zvugNucqONP7VHixmT2HTI0eqiuYwJAZ2ccTCnDGKHv7Ut8L70tkL402iUDPr9dGe3sCFdEbqQXTskFuj9qhP7zZowcdbwWLDorsv2aecbz8KxlvHRJiQJACo8t6vmKeRPZwYxlFamPu3zG0EHbrLLY0pmBuTVERUJeSWOdMgoX2ngzDRV23wHkb7KUXEFDKA4SseOgBtL1mQJBAIu7q2ZO329OSfB0eetNYcO9p1HNbj6Zhcb43zRpieSMYbk4YiynGMSdev3QoEdfOuIhp2HU6qkj94+4wtq+lrg=";

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One request as read: its key, the key version it came under, and its client and data blocks. */
    public static class Request {
        public final String key;
        public final int version;
        public final JsonObject client;
        public final JsonObject data;

        Request(String key, int version, JsonObject body) {
            this.key = key;
            this.version = version;
            this.client = object(body.get("client"));
            this.data = object(body.get("data"));
        }

        public String get(String name) {
            JsonElement e = data.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    public static class Reply {
        final JsonObject state = new JsonObject();
        final JsonObject data;

        Reply(int code, String msg, JsonObject data) {
            state.addProperty("code", code);
            state.addProperty("msg", msg);
            this.data = data;
        }

        public static Reply ok(JsonObject data) {
            return new Reply(SUCCESS, "ok", data == null ? new JsonObject() : data);
        }

        public static Reply error(int code, String msg) {
            return new Reply(code, msg, null);
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Queue<Reply>> refusals = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> privateKeys = new ConcurrentHashMap<>();
    private final AtomicInteger versions = new AtomicInteger();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> cpOrders = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> pcOrders = new ConcurrentHashMap<>();
    private final Map<String, String> pcLogins = new ConcurrentHashMap<>();
    private volatile JsonObject config = new JsonObject();
    public volatile long tokenTimeoutSeconds = 7200;

    private PlatformServer() throws IOException {
        privateKeys.put(0, Base64.getDecoder().decode(PRIVATE_KEY));
        on("system.getSecurityKey", this::securityKey);
        on("system.config.check", r -> Reply.ok(config()));
        on("res.game.check", r -> Reply.ok(null));
        on("account.login", this::login);
        on("token.exchange", this::exchangeToken);
        on("pay.order.create", this::createOrder);
        on("log.collect.commonlog", this::collectLog);
        on("log.collect.sdklog", this::collectLog);
        on("account.qrcode.login", this::qrcodeLogin);
        on("pay.qrcode.queryDetail", this::qrcodeOrderDetail);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
    }

    public static PlatformServer start() throws IOException {
        PlatformServer server = new PlatformServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public PlatformServer on(String key, Handler handler) {
        handlers.put(key, handler);
        return this;
    }

    public Handler handler(String key) {
        return handlers.get(key);
    }

    public void refuse(String key, int code, String msg) {
        refusals.computeIfAbsent(key, k -> new ConcurrentLinkedQueue<Reply>()).add(Reply.error(code, msg));
    }

    public void setConfig(String json) {
        config = object(JsonParser.parseString(json));
    }

    /** The config set, with a "route" sending every key this server answers back to it. */
    public JsonObject config() {
        Set<String> domains = new LinkedHashSet<>();
        for (String key : handlers.keySet()) {
            domains.add(key.substring(0, key.indexOf('.')));
        }
        JsonObject route = new JsonObject();
        route.addProperty("type", "domain");
        route.add("scope", new Gson().toJsonTree(domains));
        route.addProperty("url", url());
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject out = config.deepCopy();
        out.add("route", routes);
        return out;
    }

    /** Marks the order paid at the channel's billing stand-in, when it is one this server made. */
    public void markPaid(String orderId) {
        if (cpOrders.containsValue(orderId)) {
            ChannelBilling.markPaid(orderId);
        }
    }

    /** The order "pay.order.create" made for this cpOrderId; null when none. */
    public String orderOf(String cpOrderId) {
        return cpOrders.get(cpOrderId);
    }

    public List<Request> received(String key) {
        List<Request> out = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.key.equals(key)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** The log lines the log.collect keys delivered, unpacked. */
    public List<String> logLines() {
        return new ArrayList<>(logLines);
    }

    private Reply securityKey(Request r) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        int version = versions.incrementAndGet();
        privateKeys.put(version, pair.getPrivate().getEncoded());
        JsonObject data = new JsonObject();
        data.addProperty("key", version + ":" + Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        return Reply.ok(data);
    }

    /**
     * The same player (by the client's utdid) keeps one user id; each login gets a new token. A
     * config "loginIntercept" {"rejectType": 1 (not open) | 2 (H5 page), "rejectMsg", "rejectPage"}
     * turns logins away with 4001100 and that block as data.
     */
    private Reply login(Request r) {
        JsonElement intercept = config.get("loginIntercept");
        if (intercept != null) {
            return new Reply(4001100, "intercepted", intercept.getAsJsonObject());
        }
        JsonElement utdid = r.client.get("utdid");
        String userId = users.computeIfAbsent(utdid == null ? "" : utdid.getAsString(), k -> String.valueOf(100000 + users.size()));
        return Reply.ok(ticket(userId));
    }

    private Reply exchangeToken(Request r) {
        String userId = r.get("token") == null ? null : tokens.remove(r.get("token"));
        return userId == null ? Reply.error(4001001, "token invalid") : Reply.ok(ticket(userId));
    }

    private JsonObject ticket(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("userId", userId);
        data.addProperty("timeout", tokenTimeoutSeconds);
        return data;
    }

    /** One order per cpOrderId: the game paying the same cpOrderId again pays the same order. */
    private Reply createOrder(Request r) {
        String orderId = cpOrders.computeIfAbsent(String.valueOf(r.get("cpOrderId")), k -> "DS" + System.nanoTime());
        JsonObject data = new JsonObject();
        data.addProperty("dsOrderId", orderId);
        return Reply.ok(data);
    }

    /** A PC showing a pay QR with this uuid holds this order ({"orderInfo":{...},"roleInfo":{...}}). */
    public void holdPcOrder(String uuid, String detail) {
        pcOrders.put(uuid, object(JsonParser.parseString(detail)));
    }

    /** The user the phone confirmed the PC login QR with this uuid for; null when none did. */
    public String pcLoginUser(String uuid) {
        return pcLogins.get(uuid);
    }

    /** The phone's logged-in user (by its token) confirms the PC login the QR's uuid names. */
    private Reply qrcodeLogin(Request r) {
        String userId = r.get("token") == null ? null : tokens.get(r.get("token"));
        if (userId == null) {
            return Reply.error(4001001, "token invalid");
        }
        pcLogins.put(r.get("uuid"), userId);
        return Reply.ok(null);
    }

    /** The order the PC holds under the QR's uuid, for a logged-in user. */
    private Reply qrcodeOrderDetail(Request r) {
        if (r.get("token") == null || !tokens.containsKey(r.get("token"))) {
            return Reply.error(4001001, "token invalid");
        }
        JsonObject order = pcOrders.get(r.get("uuid"));
        return order == null ? Reply.error(4001100, "order not found") : Reply.ok(order);
    }

    /** content is gzip then Base64 of lines of key=value` fields. */
    private Reply collectLog(Request r) throws IOException {
        byte[] packed = GZIP.uncompressToByte(Base64.getMimeDecoder().decode(r.get("content")));
        Collections.addAll(logLines, new String(packed, StandardCharsets.UTF_8).split("\n"));
        return Reply.ok(null);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String key = path.substring(path.lastIndexOf('/') + 1);
        JsonObject reply = new JsonObject();
        reply.addProperty("c", 0);
        try {
            JsonObject envelope = object(JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            int version = envelope.get("v").getAsInt();
            byte[] privateKey = privateKeys.get(version);
            if (privateKey != null) {
                Base64.Decoder base64 = Base64.getMimeDecoder();
                byte[] aesKey = CipherUtil.decrypt(base64.decode(envelope.get("k").getAsString()), privateKey);
                byte[] iv = CipherUtil.decrypt(base64.decode(envelope.get("i").getAsString()), privateKey);
                byte[] body = CryptoManager.getInstance().decrypt(base64.decode(envelope.get("d").getAsString()), aesKey, iv);
                boolean gzipped = body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b;
                Request request = new Request(key, version, object(JsonParser.parseString(
                        new String(gzipped ? GZIP.uncompressToByte(body) : body, StandardCharsets.UTF_8))));
                received.add(request);
                byte[] answer = answer(request).getBytes(StandardCharsets.UTF_8);
                answer = CryptoManager.getInstance().encrypt(gzipped ? GZIP.compressToByte(answer) : answer, aesKey, iv);
                reply.addProperty("c", 1);
                reply.addProperty("d", Base64.getEncoder().encodeToString(answer));
            }
        } catch (Exception e) {
            System.out.println("[server] " + key + " not read: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(Request request) throws Exception {
        Queue<Reply> refused = refusals.get(request.key);
        Reply reply = refused == null ? null : refused.poll();
        if (reply == null) {
            Handler handler = handlers.get(request.key);
            reply = handler == null ? Reply.error(4000404, "no such service: " + request.key) : handler.handle(request);
        }
        JsonObject body = new JsonObject();
        body.add("state", reply.state);
        body.add("data", reply.data);
        return body.toString();
    }

    private static JsonObject object(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
