/*
 * Follows a pay-type QR code from the scanner to a paid order. The scan makes the app query the
 * order held under the uuid, create an order from those details with orderSrc pc, and report the
 * pay result to the game. The test then checks that a refused order reaches the game, and that an
 * auth code fails while the server config leaves PC scan login off. One server and one app carry
 * state through every step, so the steps must stay in this order.
 */
package cn.dallevan.scan.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone pays, for the role a PC shows, the order that PC shows as a QR code. */
@RunWith(RobolectricTestRunner.class)
public class ScanPayTest {

    @Test
    public void aPayCodeFetchesTheOrderThenOrdersAndPaysIt() throws Exception {
        PlatformServer server = AppHost.startServer();
        // Holding the order makes the server answer the detail query for uuid O1 with these order
        // and role details.
        server.holdPcOrder("O1", "{\"orderInfo\":{\"cpOrderId\":\"cp1\",\"amount\":600,\"payProductName\":\"gems\",\"payProductID\":\"p1\"},"
                + "\"roleInfo\":{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"zoneId\":\"1\",\"zoneName\":\"S1\"}}");
        AppHost app = ScanLoginTest.loggedIn();

        ScanLoginTest.scan(app).deliverText("https://pc.game/qr?type=order&uuid=O1&platform=android");
        assertTrue(AppHost.waitFor(() -> !ScanLoginTest.events.isEmpty()));
        assertEquals("[scanBusiness [{}]]", ScanLoginTest.events.toString());
        // The detail query carries the scanned uuid.
        assertEquals("O1", server.received("pay.qrcode.queryDetail").get(0).get("uuid"));
        JsonObject order = server.received("pay.order.create").get(0).data;
        assertEquals("cp1", order.get("cpOrderId").getAsString());
        assertEquals(600, order.get("amount").getAsInt());
        assertEquals("r1", order.getAsJsonObject("roleInfo").get("roleId").getAsString());
        // The created order copies its fields from the held details and is marked with orderSrc
        // pc.
        assertEquals("pc", order.get("orderSrc").getAsString());
        // the billing stand-in answers unpaid until the order is marked paid; a second scan pays it
        assertTrue(AppHost.waitFor(() -> app.lastEvent("pay") != null));
        // The first pay event reports succ as false along with the held cp order id.
        assertFalse(app.lastEvent("pay").getBoolean("succ"));
        assertEquals("cp1", app.lastEvent("pay").getString("order_id"));
        server.markPaid(server.orderOf("cp1"));
        // Counting the JS calls first lets the wait below ignore the earlier pay event.
        int calls = app.egret().jsCalls().size();
        ScanLoginTest.scan(app).deliverText("https://pc.game/qr?type=order&uuid=O1&platform=android");
        assertTrue(AppHost.waitFor(() -> app.egret().jsCalls().size() > calls && app.lastEvent("pay").optBoolean("succ")));
        // Two events are expected now, one for each successful scan.
        assertTrue(AppHost.waitFor(() -> ScanLoginTest.events.size() == 2));

        // the order is refused: the game hears why
        ScanLoginTest.events.clear();
        server.refuse("pay.order.create", 5000010, "sold out");
        ScanLoginTest.scan(app).deliverText("https://pc.game/qr?type=order&uuid=O1&platform=android");
        assertTrue(AppHost.waitFor(() -> !ScanLoginTest.events.isEmpty()));
        // Only the prefix is checked, so any message text after the refusal code is accepted.
        assertTrue(ScanLoginTest.events.toString(), ScanLoginTest.events.get(0).startsWith("scanBusiness [5000010, "));

        // PC login by scan is closed unless the config opens it
        ScanLoginTest.events.clear();
        ScanLoginTest.scan(app).deliverText("https://pc.game/qr?type=auth&uuid=U1");
        // With no scanLogin config enabling it, the auth code fails with 1013 and no login request
        // reaches the server.
        assertTrue(ScanLoginTest.events.toString(), ScanLoginTest.events.get(0).startsWith("scanBusiness [1013, "));
        assertTrue(server.received("account.qrcode.login").isEmpty());
    }
}
