/*
 * Sends pay commands through the game's JS bridge against one app and server shared by the whole
 * class, and reads the pay event each one answers. Every test calls loggedIn first, which starts
 * and logs in only while app is still null. Each test uses its own cpOrderId and compares server
 * request counts from before and after. The cases are an order that succeeds only once the server
 * marks it paid, and a call without payProductDescribe that fails before pay.order.create. Also
 * covered are a busy refusal followed by a second refusal whose message reaches the game, and a
 * create reply whose ex is JSON null.
 */
package cn.dallevan.ftimpl.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import cn.dallevan.port.ChannelBilling;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's JS pays through SELBERIX, logged in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Amount, product id and name shared by every call; the amount 600 and product id gem60 are
     * checked as sent in pay.order.create.
     */
    private static final String KEYS = "\"amount\":600,\"payProductID\":\"gem60\",\"payProductName\":\"Gems\"";

    /**
     * Static so one login carries across tests, since JUnit creates a new instance for each test
     * method.
     */
    private static PlatformServer server;
    private static AppHost app;

    /** The app is started and logged in once per class; each test pays its own cpOrderId. */
    private static void loggedIn() throws Exception {
        if (app == null) {
            server = AppHost.startServer();
            app = AppHost.startInited();
            app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"login\",\"chl\":\"SELBERIX\",\"params\":{}}");
            assertTrue(AppHost.waitFor(() -> app.lastEvent("login") != null));
        }
    }

    /** Sends a pay call as the game's JS does and waits for the pay event it answers. */
    private static JSONObject pay(String params) {
        // Counting calls first makes the wait need a fresh call; a pay event left by an earlier
        // test would otherwise pass at once.
        int events = app.egret().jsCalls().size();
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"pay\",\"chl\":\"SELBERIX\",\"params\":{" + params + "}}");
        assertTrue(AppHost.waitFor(() -> app.egret().jsCalls().size() > events && app.lastEvent("pay") != null));
        return app.lastEvent("pay");
    }

    @Test
    public void orderIsCreatedAndPaysOnlyOnceMarkedPaid() throws Exception {
        loggedIn();
        // orderid and cpOrderId are both cp1, and the same call is sent twice, before and after
        // the order is marked paid.
        String call = "\"orderid\":\"cp1\",\"cpOrderId\":\"cp1\",\"payProductDescribe\":\"60 gems\"," + KEYS;
        JSONObject unpaid = pay(call);
        // The first pay fails while the order is unpaid, yet its event still names the game's
        // order id.
        assertFalse(unpaid.getBoolean("succ"));
        assertEquals("cp1", unpaid.getString("order_id"));
        // data is the body the SDK sent: payProductID arrives as productInfo.productId.
        JsonObject sent = server.received("pay.order.create").get(0).data;
        assertEquals(600, sent.get("amount").getAsInt());
        assertEquals("gem60", sent.getAsJsonObject("productInfo").get("productId").getAsString());

        // markPaid takes what orderOf returns for cp1, so the second identical call finds the
        // order paid.
        server.markPaid(server.orderOf("cp1"));
        JSONObject paid = pay(call);
        assertTrue(paid.getBoolean("succ"));
        assertEquals("cp1", paid.getString("order_id"));
    }

    @Test
    public void aCallMissingAKeyFailsWithoutReachingTheServer() throws Exception {
        loggedIn();
        // Counted first because earlier tests in this class may already have created orders.
        int orders = server.received("pay.order.create").size();
        // payProductDescribe is left out of this call; the unchanged count below shows no create
        // request went out.
        JSONObject ev = pay("\"orderid\":\"cp2\",\"cpOrderId\":\"cp2\"," + KEYS);
        assertFalse(ev.getBoolean("succ"));
        assertEquals("cp2", ev.getString("order_id"));
        assertEquals(orders, server.received("pay.order.create").size());
    }

    @Test
    public void aBusyServerIsAskedAgainAndARefusalReachesTheGame() throws Exception {
        loggedIn();
        int orders = server.received("pay.order.create").size();
        // Two refusals are queued, busy then amount invalid; the count of two requests and the
        // message check show the busy reply led to a second request whose refusal reached the
        // game.
        server.refuse("pay.order.create", 5000003, "busy");
        server.refuse("pay.order.create", 4000100, "amount invalid");
        JSONObject ev = pay("\"orderid\":\"cp3\",\"cpOrderId\":\"cp3\",\"payProductDescribe\":\"60 gems\"," + KEYS);
        assertFalse(ev.getBoolean("succ"));
        assertTrue(ev.getString("msg"), ev.getString("msg").contains("amount invalid"));
        assertEquals(orders + 2, server.received("pay.order.create").size());
    }

    @Test
    public void anOrderWhoseExIsNullIsPaid() throws Exception {
        loggedIn();
        // The current handler is saved so the finally block can restore it for other tests sharing
        // this server.
        PlatformServer.Handler create = server.handler("pay.order.create");
        server.on("pay.order.create", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("dsOrderId", "DS-cp5");
            // ex is sent as an explicit JSON null, not left out.
            data.add("ex", JsonNull.INSTANCE);
            return PlatformServer.Reply.ok(data);
        });
        try {
            // Marked paid through ChannelBilling before the pay call, under the dsOrderId the
            // replacement handler returns.
            ChannelBilling.markPaid("DS-cp5");
            JSONObject ev = pay("\"orderid\":\"cp5\",\"cpOrderId\":\"cp5\",\"payProductDescribe\":\"60 gems\"," + KEYS);
            assertEquals("cp5", ev.getString("order_id"));
            assertTrue(ev.getBoolean("succ"));
        } finally {
            server.on("pay.order.create", create);
        }
    }
}
