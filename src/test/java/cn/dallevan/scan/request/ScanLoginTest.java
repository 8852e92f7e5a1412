/*
 * Drives QR-code scanning from the game's JavaScript bridge through the scanner activity and
 * checks the scan-business events and the server's records. A static receiver turns each event 10
 * or 11 into a line of text in a shared list. Tests clear that list before acting and compare its
 * whole toString with the expected outcome. The helpers log in, grant the camera, send the scan
 * command and return either the scanner activity or its camera view, whose deliverText plays the
 * decoded QR content. ScanPayTest reuses these helpers and the list.
 */
package cn.dallevan.scan.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.export.SDKEventReceiver;
import cn.dallevan.scan.qrcode.core.QrCodeView;

/** The game's JS asks SELBERIX to scan; the phone confirms a PC login by its QR code. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {
    /**
     * Shared by every test here and by ScanPayTest, so each one clears it before acting.
     */
    static final List<String> events = new ArrayList<>();

    static final SDKEventReceiver receiver = new SDKEventReceiver() {
        // Only events 10 and 11 reach this handler; each is recorded as its name followed by its
        // arguments as rendered by Arrays.toString.
        @Subscribe(event = {10, 11})
        private void onScanBusiness(String name, Object[] args) {
            events.add(name + " " + Arrays.toString(args));
        }
    };

    /** A logged-in game with the camera allowed. */
    static AppHost loggedIn() {
        AppHost app = AppHost.startInited();
        // Sends the login command over the JS bridge, then waits up to 20 seconds for a login
        // event to come back.
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"login\",\"chl\":\"SELBERIX\",\"params\":{}}");
        assertTrue(AppHost.waitFor(() -> app.lastEvent("login") != null));
        // The camera is granted after login so that the scanner opens straight to its camera view.
        shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return app;
    }

    /** The game casts the scan; returns the scanner's screen. */
    static Activity scanner(AppHost app) throws Exception {
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"cast\",\"type\":\"CAST_QRCODE_SCAN\",\"chl\":\"SELBERIX\",\"params\":{}}");
        return app.startNext();
    }

    /** The game casts the scan; returns the scanner's camera view. */
    static QrCodeView scan(AppHost app) throws Exception {
        // The camera view is taken to be the first child of the container named
        // qrcodeViewContainer in the scanner's layout.
        return (QrCodeView) ((ViewGroup) scanner(app).findViewById(RHelper.getId("qrcodeViewContainer"))).getChildAt(0);
    }

    @Test
    public void aLoginCodeConfirmsThePcLogin() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.setConfig("{\"scanLogin\":{\"enable\":true}}");
        AppHost app = loggedIn();
        JSONObject login = app.lastEvent("login");

        // An auth-type code carrying uuid U1 is expected to reach the server as a PC login for
        // that uuid.
        scan(app).deliverText("https://pc.game/qr?type=auth&uuid=U1");
        assertTrue(AppHost.waitFor(() -> !events.isEmpty()));
        // An empty object as the only argument marks a successful scan.
        assertEquals("[scanBusiness [{}]]", events.toString());
        // The server must link U1 to the logged-in user's id; the login params are printed as the
        // failure message.
        assertEquals(login.toString(), login.getString("user_id"), server.pcLoginUser("U1"));

        // the server no longer takes the token: the scan fails and the player is logged out
        events.clear();
        server.refuse("account.qrcode.login", 4001001, "token invalid");
        scan(app).deliverText("https://pc.game/qr?type=auth&uuid=U2");
        assertTrue(AppHost.waitFor(() -> app.lastEvent("logout") != null));
        // The refusal code and message reach the game unchanged as the event's two arguments.
        assertEquals("[scanBusiness [4001001, token invalid]]", events.toString());
    }

    @Test
    public void anUnknownCodeOrAClosedScannerFails() throws Exception {
        events.clear();
        AppHost.startServer();
        AppHost app = loggedIn();

        scan(app).deliverText("https://pc.game/qr?type=gift&uuid=G1");
        // An unrecognised type gives code 1007 and a message naming that type; the same text
        // appears as a toast once the looper runs.
        assertEquals("[scanBusiness [1007, \u4e8c\u7ef4\u7801\u4e0d\u80fd\u8bc6\u522b,type:gift]]", events.toString());
        AppHost.idle(0);
        assertEquals("\u4e8c\u7ef4\u7801\u4e0d\u80fd\u8bc6\u522b,type:gift", ShadowToast.getTextOfLatestToast());

        events.clear();
        Activity scanner = scanner(app);
        // Pressing the scanner's close view reports code 1006 and finishes the activity.
        scanner.findViewById(RHelper.getId("close")).performClick();
        assertEquals("[scanBusiness [1006, \u626b\u7801\u64cd\u4f5c\u53d6\u6d88\uff01]]", events.toString());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aDeniedCameraFailsOnceWhenItsDialogCloses() throws Exception {
        events.clear();
        AppHost.startServer();
        AppHost app = loggedIn();
        shadowOf(app.activity().getApplication()).denyPermissions(Manifest.permission.CAMERA);

        // With the camera denied but not for good, the scanner shows a dialog, and tapping the
        // button with the given text reports code 1002 a single time.
        AppHost.answerPermissions(scanner(app), false, false);
        assertTrue(AppHost.tap("\u786e\u5b9a"));
        assertEquals("[scanBusiness [1002, has no camera permission!]]", events.toString());
    }

    @Test
    public void theBackKeyClosesTheScannerAndFails() throws Exception {
        events.clear();
        AppHost.startServer();
        AppHost app = loggedIn();

        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"cast\",\"type\":\"CAST_QRCODE_SCAN\",\"chl\":\"SELBERIX\",\"params\":{}}");
        Intent next = shadowOf(app.activity().getApplication()).getNextStartedActivity();
        // Built by hand instead of with startNext so that this controller can later drive pause,
        // stop and destroy.
        ActivityController<? extends Activity> scanner = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        scanner.get().onBackPressed();
        scanner.pause().stop().destroy();
        AppHost.idle(0);
        // Cancelling with the back key reports the same 1006 code and message as the close view.
        assertEquals("[scanBusiness [1006, \u626b\u7801\u64cd\u4f5c\u53d6\u6d88\uff01]]", events.toString());
    }
}
