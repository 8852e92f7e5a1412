package com.Selberix.lxqw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.Selberix.lxqw.server.XDataCollector;
import com.Selberix.lxqw.wxapi.WXEntryActivity;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.scan.qrcode.core.QrCodeView;
import com.torbenix.unisdk.push.EjoyPopupActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The start command (README): starts the platform server stand-in on 127.0.0.1 and the app under
 * Robolectric as Android does, then plays the script named by -Dscript, one step a line:
 *   js &lt;interface&gt; &lt;argument&gt;        the game's JavaScript calls a registered interface
 *   lua async|sync|invoke &lt;TYPE&gt; &lt;json&gt;  the Lua VM calls LuaCall
 *   tap &lt;button text&gt;               taps a button on the showing dialog
 *   next                              starts the activity the app asked for (e.g. the web view)
 *   permit grant|deny|never           answers the permission dialog the app asked for
 *   scan &lt;text&gt;                     the QR scanner the app opened (the game's or the SDK's) sees a code holding text
 *   open &lt;url&gt;                      the running app is opened by a link
 *   back | stop                       the back key; the activity stops
 *   install &lt;package&gt;              the device gets that app
 *   reply &lt;package&gt; ok|cancel        the app the game shared to answers (WeChat through wxapi)
 *   push message|notification|open &lt;json&gt;  the push server sends a message {"id","title","content"}
 *                                     or a notification {"title","summary","extras"}, or the user
 *                                     opens a pushed notification (the popup activity)
 *   alarm                             the next alarm the app set goes off
 *   notification &lt;id&gt;              the user taps the notification posted under id: the app starts
 *   wait &lt;ms&gt;
 * $JSDATA in a line stands for the app's jsdata folder (files/jsdata), $COLLECTOR for the XData
 * collector stand-in's address (the JF adapter's api_server).
 * What reaches JS ([to JS]) or Lua ([to Lua]) is printed, and what is on top after each step.
 * Not part of the test run: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void run() throws Exception {
        System.out.println("> server at " + AppHost.startServer().url());
        String collector = XDataCollector.start().url();
        System.out.println("> collector at " + collector);
        AppHost app = AppHost.start();
        System.out.println("> started: " + app.top());
        String script = System.getProperty("script");
        if (script == null || script.isEmpty()) {
            return;
        }
        int cbid = 1;
        BufferedReader in = new BufferedReader(new FileReader(script));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim().replace("$JSDATA", app.activity().getFilesDir() + "/jsdata").replace("$COLLECTOR", collector);
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split("\\s+", 4);
            switch (w[0]) {
                case "js":
                    String[] js = line.split("\\s+", 3);
                    if (!app.egret().callFromJs(js[1], js.length > 2 ? js[2] : "")) {
                        System.out.println("  no interface " + js[1]);
                    }
                    break;
                case "lua":
                    String json = w.length > 3 ? w[3] : "{}";
                    if ("async".equals(w[1])) {
                        LuaCall.async_call(w[2], cbid++, json, null);
                    } else if ("sync".equals(w[1])) {
                        System.out.println("  returns " + LuaCall.sync_call(w[2], json, null));
                    } else {
                        LuaCall.invoke(w[2], json, null);
                    }
                    break;
                case "tap":
                    if (!AppHost.tap(line.substring(4).trim())) {
                        System.out.println("  no such button");
                    }
                    break;
                case "next":
                    Activity started = app.startNext();
                    System.out.println("  started " + (started == null ? "nothing" : started.getClass().getSimpleName()));
                    break;
                case "permit":
                    AppHost.answerPermissions(app.startNext(), "grant".equals(w[1]), "never".equals(w[1]));
                    break;
                case "scan":
                    Activity scanner = app.startNext();
                    ViewGroup camera = (ViewGroup) scanner.findViewById(com.torbenix.fenvevio.R.id.qrcodeViewContainer);
                    ((QrCodeView) camera.getChildAt(0)).deliverText(line.substring(5).trim());
                    break;
                case "open":
                    app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])));
                    break;
                case "back":
                    app.activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case "stop":
                    app.controller.pause().stop();
                    break;
                case "install":
                    app.install(w[1]);
                    break;
                case "reply":
                    boolean ok = w.length > 2 && "ok".equals(w[2]);
                    ShadowActivity.IntentForResult sent = app.started(w[1]);
                    if (sent == null) {
                        System.out.println("  nothing sent to " + w[1]);
                    } else if ("com.tencent.mm".equals(w[1])) {
                        Robolectric.buildActivity(WXEntryActivity.class,
                                new Intent().putExtra("_wxapi_baseresp_errcode", ok ? 0 : -2)).setup();
                    } else {
                        shadowOf(app.activity()).receiveResult(sent.intent,
                                ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                    }
                    break;
                case "push":
                    JSONObject p = new JSONObject(line.split("\\s+", 3)[2]);
                    JSONObject x = p.optJSONObject("extras");
                    if ("open".equals(w[1])) {
                        Activity popup = Robolectric.buildActivity(EjoyPopupActivity.class, new Intent().putExtra("title", p.optString("title"))
                                .putExtra("summary", p.optString("summary")).putExtra("extras", x == null ? null : x.toString())).setup().get();
                        Intent game = shadowOf(popup).getNextStartedActivity();
                        System.out.println("  the popup started " + (game == null ? "nothing" : game.getComponent().getShortClassName())
                                + (popup.isFinishing() ? " and finished" : ""));
                        break;
                    }
                    Map<String, String> extras = new HashMap<String, String>();
                    for (Iterator<String> k = x == null ? Collections.<String>emptyIterator() : x.keys(); k.hasNext(); ) {
                        String key = k.next();
                        extras.put(key, x.getString(key));
                    }
                    boolean notification = "notification".equals(w[1]);
                    System.out.println(PushServiceFactory.getCloudPushService().deliver(notification, p.optString("id"),
                            p.optString("title"), p.optString(notification ? "summary" : "content"), extras)
                            ? "  delivered" : "  not delivered (push is off)");
                    break;
                case "alarm":
                    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.activity()
                            .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
                    if (alarm == null) {
                        System.out.println("  no alarm set");
                    } else {
                        alarm.operation.send();
                    }
                    break;
                case "notification":
                    Notification n = shadowOf((NotificationManager) app.activity()
                            .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(w[1]));
                    if (n == null) {
                        System.out.println("  no such notification");
                    } else {
                        app = AppHost.start(shadowOf(n.contentIntent).getSavedIntent());
                    }
                    break;
                case "wait":
                    // time passes with the main thread running what comes in
                    for (long t = 0; t < Long.parseLong(w[1]); t += 50) {
                        AppHost.idle(50);
                    }
                    break;
                default:
                    System.out.println("  unknown step");
            }
            AppHost.idle(0);
            System.out.println("  top: " + app.top());
        }
        in.close();
    }
}
