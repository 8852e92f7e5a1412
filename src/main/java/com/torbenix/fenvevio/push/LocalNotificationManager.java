package com.torbenix.fenvevio.push;

import android.app.Activity;
import android.content.Context;

import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.SDKProxy;

import org.json.JSONObject;

/**
 * The bridge's side of local notifications. Scheduling and removal are done by the PUSH
 * adapter's LocalNotificationManager; its LocalNotificationReceiver reports through the PUSH
 * adapter, which keeps its own foreground flag and holds the events until Lua is ready.
 */
public class LocalNotificationManager {
    private static final String TAG = "LocalNotificationManager";

    private static final String PUSH_SDK_NAME = "PUSH";
    private static final String CAST_LUA_INIT_FINISH = "CAST_LUA_INIT_FINISH";

    /**
     * A tap on a local notification starts the activity with the notification in its intent.
     * The PUSH adapter reads that in its own onCreate, which FenveVio calls right after this.
     */
    public static void onCreate(Activity activity) {
        LogUtil.i(TAG, "onCreate");
    }

    /**
     * The PUSH adapter marks the app foreground or background in its own onResume and onPause,
     * which FenveVio calls right after these.
     */
    public static void onResume() {
        LogUtil.i(TAG, "onResume");
    }

    public static void onPause() {
        LogUtil.i(TAG, "onPause");
    }

    /**
     * Lua is ready for notification events: the PUSH adapter delivers the ones it held back. Does
     * nothing when no PUSH adapter is configured.
     */
    public static void onLuaInitFinish() {
        SDKProxy.getInstance().jsonCast(PUSH_SDK_NAME, CAST_LUA_INIT_FINISH, "{}", null);
    }

    /**
     * json as in com.torbenix.unisdk.push.LocalNotificationManager, e.g.
     * {"title":"t","content":"c","calendar":{"mode":"delay","minute":30},"config":{"notify_id":5}}.
     * The returned object is empty: the alarm is set (or the request dropped) without a result.
     */
    public static JSONObject addLocalNotification(Context context, JSONObject json) {
        com.torbenix.unisdk.push.LocalNotificationManager.addLocalNotification(context, json.toString());
        return new JSONObject();
    }

    /**
     * json: {"notify_id":5}. Cancels the notification shown under that id.
     */
    public static void removeLocalNotification(Context context, JSONObject json) {
        com.torbenix.unisdk.push.LocalNotificationManager.removeLocalNotification(context, json.toString());
    }
}
