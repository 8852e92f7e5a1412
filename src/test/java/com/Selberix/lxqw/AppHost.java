package com.Selberix.lxqw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.Selberix.lxqw.server.PlatformServer;
import com.torbenix.fenvevio.grant.GrantActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.init.config.LocalConfigTask;

/**
 * The host's side of a run under Robolectric: starts MainActivity as Android does, plays the user's
 * part (tapping a dialog button, a new intent, the back key) and lets time pass.
 */
public class AppHost {
    public final ActivityController<MainActivity> controller;
    private static ByteArrayOutputStream sOut;

    private AppHost(Intent intent) {
        if (sOut == null) {
            // Keeps a copy of what is printed: the Lua VM and Egret stand-ins print what reaches them.
            sOut = new ByteArrayOutputStream();
            final PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    console.write(b, off, len);
                    synchronized (AppHost.class) {
                        sOut.write(b, off, len);
                    }
                }
            }, true));
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(0);
    }

    /** The printed lines that start with prefix, e.g. "[to Lua] APP_EVENT". */
    public static synchronized List<String> printed(String prefix) {
        List<String> lines = new ArrayList<String>();
        for (String line : sOut.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                lines.add(line);
            }
        }
        return lines;
    }

    public static AppHost start() {
        return start(null);
    }

    public static AppHost start(Intent intent) {
        return new AppHost(intent);
    }

    /** Starts the app and agrees to the privacy agreement if it asks. */
    public static AppHost startAgreed() {
        AppHost app = start();
        tap(PRIVACY_AGREE);
        return app;
    }

    public static final String PRIVACY_AGREE = "\u540c\u610f";

    public MainActivity activity() {
        return controller.get();
    }

    /** The Egret player stand-in that MainActivity made. */
    public EgretNativeAndroid egret() {
        try {
            Field f = MainActivity.class.getDeclaredField("nativeAndroid");
            f.setAccessible(true);
            return (EgretNativeAndroid) f.get(activity());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets ms of wall time pass for background threads, then runs what the main looper holds. */
    public static void idle(long ms) {
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog showingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps the button with this text on the showing dialog; false when there is none. */
    public static boolean tap(String text) {
        Dialog d = showingDialog();
        if (d != null && !(d instanceof AlertDialog)) {
            Button b = button(d.getWindow().getDecorView(), text);
            if (b != null) {
                b.performClick();
                idle(0);
            }
            return b != null;
        }
        if (!(d instanceof AlertDialog)) {
            return false;
        }
        int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int w : which) {
            Button b = ((AlertDialog) d).getButton(w);
            if (b != null && b.getVisibility() == Button.VISIBLE && text.contentEquals(b.getText())) {
                b.performClick();
                idle(0);
                return true;
            }
        }
        return false;
    }

    /** The visible button with this text in a dialog's own layout; null when none. */
    private static Button button(View view, String text) {
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Puts an app on the device, as its user would. */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity().getPackageManager()).installPackage(info);
    }

    /** The next activity the app started for this component class or package; null when none. */
    public ShadowActivity.IntentForResult started(String name) {
        ShadowActivity shadow = shadowOf(activity());
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            shadow.getNextStartedActivity();
            ComponentName c = next.intent.getComponent();
            if (name.equals(next.intent.getPackage()) || c != null && name.equals(c.getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The user allows what the app asked for through GrantActivity; false when it asked nothing. */
    public boolean allowPermissions() {
        ShadowActivity.IntentForResult request = started(GrantActivity.class.getName());
        if (request == null) {
            return false;
        }
        answerPermissions(Robolectric.buildActivity(GrantActivity.class, request.intent).setup().get(), true, false);
        return true;
    }

    /** What is on top: the showing dialog's first button texts, else the activity last started. */
    public String top() {
        Dialog d = showingDialog();
        if (d instanceof AlertDialog) {
            AlertDialog a = (AlertDialog) d;
            return "dialog [" + text(a.getButton(AlertDialog.BUTTON_POSITIVE)) + "|"
                    + text(a.getButton(AlertDialog.BUTTON_NEGATIVE)) + "]";
        }
        if (d != null) {
            return "dialog " + d.getClass().getSimpleName();
        }
        Intent next = shadowOf(activity().getApplication()).peekNextStartedActivity();
        Activity a = activity();
        String self = a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : "");
        return next != null && next.getComponent() != null
                ? "started " + next.getComponent().getShortClassName() + " over " + self : self;
    }

    /**
     * Starts the activity the app last asked Android to start (as Android would) and returns it;
     * null when the app asked for none.
     */
    public Activity startNext() throws ClassNotFoundException {
        Intent next = shadowOf(activity().getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, next).setup().get();
        idle(0);
        return started;
    }

    /**
     * The system's permission dialog for what relay (an activity) asked for last, answered as the
     * user would: grant, deny, or deny and tick "never ask again".
     */
    public static void answerPermissions(Activity relay, boolean grant, boolean neverAsk) {
        ShadowActivity.PermissionsRequest request = shadowOf(relay).getLastRequestedPermission();
        shadowOf(relay.getApplication()).getNextStartedActivity(); // the dialog itself
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (grant) {
                shadowOf(relay.getApplication()).grantPermissions(permission);
            }
            shadowOf(relay.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !grant && !neverAsk);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        relay.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(0);
    }

    /**
     * Starts the platform server stand-in and points the app's server address setting at it; the
     * SDK's init then reads its local config (the RSA key, the route) with that address.
     */
    public static PlatformServer startServer() throws IOException {
        PlatformServer server = PlatformServer.start();
        Prefs.put(LocalConfigTask.SERVER_URL_KEY, server.url());
        return server;
    }

    /**
     * Starts the app on a device that allows it the phone state, agreeing to the privacy dialog:
     * the SDKs' init, which starts then, goes on without asking (the platform server stand-in
     * started first).
     */
    public static AppHost startReady() {
        AppHost app = start();
        shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(PRIVACY_AGREE);
        return app;
    }

    /** startReady, then the SDKs' init as the game's JS sends it; returns once the init event reached JS. */
    public static AppHost startInited() {
        AppHost app = startReady();
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"init\"}");
        if (app.initEvent() == null) {
            throw new AssertionError("no init event");
        }
        return app;
    }

    /**
     * startInited with the server stand-in answering this config, then the game's login through
     * SELBERIX; returns once the login event reached JS.
     */
    public static AppHost startLoggedIn(PlatformServer server, String config) {
        server.setConfig(config);
        AppHost app = startInited();
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"login\",\"chl\":\"SELBERIX\",\"params\":{}}");
        if (!waitFor(() -> app.lastEvent("login") != null)) {
            throw new AssertionError("no login event");
        }
        return app;
    }

    /** Waits (up to 20 s, the main looper running) until done holds; false when it never did. */
    public static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        return done.getAsBoolean();
    }

    /** The params of the last init event that reached JS, waiting for one; null when none came. */
    public JSONObject initEvent() {
        final JSONObject[] found = new JSONObject[1];
        waitFor(() -> (found[0] = lastEvent("init")) != null);
        return found[0];
    }

    /** The params of the last event of this type sent to JS so far; null when none. */
    public JSONObject lastEvent(String type) {
        List<String[]> calls = egret().jsCalls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            try {
                JSONObject msg = new JSONObject(calls.get(i)[1]);
                if ("event".equals(msg.optString("cmd")) && type.equals(msg.optString("type"))) {
                    return msg.getJSONObject("params");
                }
            } catch (JSONException e) {
                // not a bridge message
            }
        }
        return null;
    }

    private static String text(Button b) {
        return b == null ? "" : String.valueOf(b.getText());
    }
}
