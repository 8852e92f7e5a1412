/*
 * Connects a cloud push service to a Lua script layer through a shared SDKDelegate. Notification
 * events reach the script through onEvent. Any event raised before the script sends
 * CAST_LUA_INIT_FINISH is held in a static list and replayed in arrival order once that signal
 * comes. Script requests arrive as string tags, either through jsonCast with no reply or through
 * jsonAsyncCall with a callback id. Each async operation answers through onAsyncCallResult as
 * {"code":0 or -1,"body":{...}}. Every entry point does nothing until vendorInit has stored the
 * push service, and activity intents carrying local-notification extras become open events.
 */
package com.torbenix.unisdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {
    static private final String tag = "FenveVio PUSH";
    static private final String vendor_name = "PUSH";
    /**
     * Public and static, starting false. onResume sets it to true and onPause sets it back to
     * false, so it follows whether the activity is currently resumed.
     */
    public static boolean isForeground = false;
    /**
     * Set to true only in onLuaInitFinish and never reset, so events are buffered just once,
     * during startup.
     */
    private static boolean isLuaInitFinish = false;

    /**
     * The key under which setNotBuildWhenAppInForegroundStyle registers its notification style.
     * Only pushes that ask for this key get that style.
     */
    private static final int NOT_BUILD_WHEN_IN_FOREGROUND_STYLE = 2;

    public static final String EVT_ON_SERVER_MESSAGE = "EVT_ON_SERVER_MESSAGE";
    public static final String EVT_ON_SERVER_NOTIFICATION = "EVT_ON_SERVER_NOTIFICATION";
    public static final String EVT_ON_SERVER_NOTIFICATION_OPEN = "EVT_ON_SERVER_NOTIFICATION_OPEN";
    public static final String EVT_ON_SERVER_NOTIFICATION_CLICKED_WITH_NOACTION = "EVT_ON_SERVER_NOTIFICATION_CLICKED_WITH_NOACTION";
    public static final String EVT_ON_SERVER_NOTIFICATION_REMOVED = "EVT_ON_SERVER_NOTIFICATION_REMOVED";
    public static final String EVT_ON_SERVER_NOTIFICATION_RECEIVED_INAPP = "EVT_ON_SERVER_NOTIFICATION_RECEIVED_INAPP";
    public static final String EVT_ON_LOCAL_NOTIFICATION_OPEN = "EVT_ON_LOCAL_NOTIFICATION_OPEN";
    public static final String EVT_ON_LOCAL_NOTIFICATION_RECEIVE_INAPP = "EVT_ON_LOCAL_NOTIFICATION_RECEIVE_INAPP";
    public static final String EVT_ON_LOCAL_NOTIFICATION = "EVT_ON_LOCAL_NOTIFICATION";

    /**
     * A queued event. It stores the JSONObject itself rather than its text, so the object is
     * serialized only when it is delivered.
     */
    static public class Event {
        JSONObject json;
        String type;
    }

    /**
     * Buffer for events raised before the script is ready. onLuaInitFinish drains it and then
     * clears it.
     */
    private static ArrayList<Event> eventList = new ArrayList<>();

    /**
     * Once the script is ready, delivery goes through mSDKDelegate. isLuaInitFinish can only
     * become true through jsonCast, which runs after vendorInit has set the delegate, so the
     * delegate is never null on that path.
     */
    public static void onEvent(String type, JSONObject json) {
        // Lua 初始化完成前，事件先缓存起来
        if (isLuaInitFinish) {
            mSDKDelegate.onEvent(vendor_name, type, json.toString(), null);
        }
        else {
            Event event = new Event();
            event.type = type;
            event.json = json;
            eventList.add(event);
        }
    }

    private void onLuaInitFinish() {
        LogUtil.i(tag, "Java vendor sdk onLuaInitFinish");
        // The flag is set before the replay, so any onEvent call made from here on goes straight
        // to the delegate instead of into the list that is being drained.
        isLuaInitFinish = true;

        if (eventList.size() > 0) {
            Iterator<Event> it = eventList.iterator();
            while(it.hasNext()) {
                Event event = it.next();
                // Queued events are replayed in the order they were added, each tagged with the
                // "PUSH" vendor name, just as live events are.
                mSDKDelegate.onEvent(vendor_name, event.type, event.json.toString(), null);
            }

            // Clearing the list makes a second CAST_LUA_INIT_FINISH harmless: it finds nothing
            // left to replay.
            eventList.clear();
        }
    }

    private void addLocalNotification(String json) {
        // The raw JSON text from the script is passed unchanged to LocalNotificationManager
        // together with the application context.
        LocalNotificationManager.addLocalNotification(getAppContext(), json);
    }

    private void removeLocalNotification(String json) {
        LocalNotificationManager.removeLocalNotification(getAppContext(), json);
    }

    /**
     * Static, so the static onEvent can reach it without an instance. It is assigned in
     * vendorInit.
     */
    private static SDKDelegate mSDKDelegate;
    /**
     * Left null until vendorInit runs. isPushServiceNotInit checks it to gate every script entry
     * point.
     */
    private CloudPushService mPushService;

    private void setSmallIcon() {
        Context context = getAppContext();
        // getIdentifier returns 0 when no drawable with that name exists in the app package. That
        // 0 is why the fallback below is taken.
        int gameSmallIconId = context.getResources().getIdentifier("game_notification_smallicon", "drawable", context.getPackageName());
        LogUtil.i(tag, "gameSmallIconId: " + gameSmallIconId);

        int iconResId = 0;
        if (gameSmallIconId != 0) {
            iconResId = gameSmallIconId;
        }
        else {
            // The game's own icon wins. This default-named drawable is used only when the game
            // does not supply one.
            iconResId = context.getResources().getIdentifier("fenvevio_notification_smallicon", "drawable", context.getPackageName());
        }

        // If neither drawable exists, no icon is set and the push service keeps its default.
        if (iconResId != 0) {
            mPushService.setNotificationSmallIcon(iconResId);
        }
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject conf, InitListener listener, SDKDelegate sdkdelegate) {
        LogUtil.i(tag, "push vendorsdk init");
        // The delegate is stored first, so onEvent and async results have a target as soon as
        // initialization finishes.
        mSDKDelegate = sdkdelegate;

        // mPushService must be assigned before setSmallIcon, which calls methods on it.
        mPushService = PushServiceFactory.getCloudPushService();
        mPushService.setLogLevel(0);

        setSmallIcon();
        setNotBuildWhenAppInForegroundStyle();
        // Success is reported unconditionally, because this method has no failure path.
        onVendorInitSuccess();
    }

    private void setNotBuildWhenAppInForegroundStyle() {
        BasicCustomPushNotification notification = new BasicCustomPushNotification();
        //setBuildWhenAppInForeground 参数是 false 时，
        //应用在前台运行时，不会发出通知。
        notification.setBuildWhenAppInForeground(false);
        // The style is registered under NOT_BUILD_WHEN_IN_FOREGROUND_STYLE (2), and a push uses it
        // only if it names that id.
        CustomNotificationBuilder.getInstance().setCustomNotification(NOT_BUILD_WHEN_IN_FOREGROUND_STYLE, notification);
    }

    /**
     * Only intents whose extras set "fenvevio_notify" to true are handled. "ext", when present,
     * must hold JSON object text. If it does not parse, the constructor throws, the error is only
     * printed, and no open event is sent.
     */
    private void checkLocalPushIntent(Intent intent) {
        Bundle bundle = intent.getExtras();

        // Bundle.getBoolean returns false when the key is absent, so ordinary launch intents are
        // skipped.
        if (bundle != null && bundle.getBoolean("fenvevio_notify")) {
            String title = bundle.getString("title");
            String content = bundle.getString("content");
            String ext = bundle.getString("ext");

            LogUtil.i(tag, "checkLocalPushIntent, title: " + title + " ,content: " + content + " ,ext: " + ext);
            try {
                JSONObject json = new JSONObject();
                // org.json's put with a null value leaves the key out, so a missing title or
                // content simply does not appear in the event.
                json.put("title", title);
                json.put("content", content);
                if (ext != null) json.put("ext", new JSONObject(ext));

                // If the script is not ready yet, this open event is queued and replayed after
                // CAST_LUA_INIT_FINISH.
                onEvent(EVT_ON_LOCAL_NOTIFICATION_OPEN, json);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // The intent that started the activity is checked here, so a local notification that
        // launched the app is still reported.
        checkLocalPushIntent(activity.getIntent());
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // This covers a notification tap that reaches an activity that already exists, where
        // onCreate does not run again.
        checkLocalPushIntent(intent);
    }

    /**
     * Returns true until vendorInit has assigned mPushService. jsonCast, jsonSyncCall and
     * jsonAsyncCall all bail out early while it is true.
     */
    private boolean isPushServiceNotInit() {
        if (mPushService == null) {
            return true;
        }
        return false;
    }

    /**
     * Wraps an operation's result for callback cbId. For example, cbId 7, code 0 and an empty body
     * give "{"code":0,"body":{}}". If building the JSON throws, the error is only printed and no
     * result is sent.
     */
    private void onAsyncCallback(int cbId, int code, JSONObject body) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("body", body);

            mSDKDelegate.onAsyncCallResult(vendor_name, cbId, result.toString(), null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure results always use code -1. For example, bindAccount given "{}" reports error_code
     * "JSONException". A null errorMsg, such as a null e.getMessage(), leaves error_msg out.
     */
    private void onAsyncCallbackFail(int cbId, String errorCode, String errorMsg) {
        try {
            JSONObject body = new JSONObject();
            body.put("error_code", errorCode);
            body.put("error_msg", errorMsg);
            onAsyncCallback(cbId, -1, body);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void turnOnPush() {
        // The outcome is only logged. jsonCast provides no callback id, so the script never learns
        // whether this succeeded.
        mPushService.turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(tag, "turnOnPush onSucccess: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                LogUtil.i(tag, "turnOnPush onFailed, errorCode: " + errorCode + " ,errorMsg: " + errorMsg);
            }
        });
    }

    private void turnOffPush() {
        // Like turnOnPush, success and failure are logged only and never reported back to the
        // script.
        mPushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(tag, "turnOffPush onSucccess: " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.i(tag, "turnOffPush onFailed, errorCode: " + errorCode + " ,errorMsg: " + errorMessage);
            }
        });
    }

    /**
     * As in listAliases, the response text is stored under "status" as text.
     */
    private void checkPushChannelStatus(final int cbId) {
        mPushService.checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(tag, "checkPushChannelStatus succ: " + response);
                JSONObject body = new JSONObject();
                try {
                    body.put("status", response);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // If the put fails, the result is still sent with code 0 but with an empty body.
                onAsyncCallback(cbId, 0, body);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.i(tag, "checkPushChannelStatus fail, code: " + errorCode + " ,msg: " + errorMessage);
                // The failure body is built inline with the same error_code and error_msg shape
                // that onAsyncCallbackFail produces.
                JSONObject body = new JSONObject();
                try {
                    body.put("error_code", errorCode);
                    body.put("error_msg", errorMessage);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                onAsyncCallback(cbId, -1, body);
            }
        });
    }

    /**
     * data must be a JSON object with an "account" string. If data does not parse or the key is
     * missing, the exception is caught and a failure result is sent for cbId.
     */
    private void bindAccount(final int cbId, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String account = jsonObject.getString("account");

            // cbId is captured by the anonymous callback, which is why the parameter is final. The
            // result is sent from whichever callback the service invokes.
            mPushService.bindAccount(account, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.i(tag, "bindAccount succ: " + response);
                    onAsyncCallback(cbId, 0, new JSONObject());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtil.i(tag, "bindAccount fail, code: " + errorCode + " ,msg: " + errorMessage);
                    onAsyncCallbackFail(cbId, errorCode, errorMessage);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            onAsyncCallbackFail(cbId, e.getClass().getSimpleName(), e.getMessage());
        }
    }

    private void unbindAcount(final int cbId) {
        // Takes no input. It unbinds whatever account the service currently has bound.
        mPushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(tag, "unBindAccount succ: " + response);
                onAsyncCallback(cbId, 0, new JSONObject());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.i(tag, "unBindAccount fail, code: " + errorCode + " ,msg: " + errorMessage);
                onAsyncCallbackFail(cbId, errorCode, errorMessage);
            }
        });
    }

    private void addAlias(final int cbId, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "alias" is missing, and the catch below turns that into a
            // failure result for cbId.
            String alias = jsonObject.getString("alias");

            mPushService.addAlias(alias, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.i(tag, "addAlias succ: " + response);
                    onAsyncCallback(cbId, 0, new JSONObject());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtil.i(tag, "addAlias fail, code: " + errorCode + " ,msg: " + errorMessage);
                    onAsyncCallbackFail(cbId, errorCode, errorMessage);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            onAsyncCallbackFail(cbId, e.getClass().getSimpleName(), e.getMessage());
        }
    }

    private void removeAlias(final int cbId, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Unlike addAlias, a missing "alias" key does not fail here. null is passed straight
            // to the service.
            String alias = null;
            if (jsonObject.has("alias")) {
                alias = jsonObject.getString("alias");
            }

            mPushService.removeAlias(alias, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.i(tag, "removeAlias succ: " + response);
                    onAsyncCallback(cbId, 0, new JSONObject());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtil.i(tag, "removeAlias fail, code: " + errorCode + " ,msg: " + errorMessage);
                    onAsyncCallbackFail(cbId, errorCode, errorMessage);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            onAsyncCallbackFail(cbId, e.getClass().getSimpleName(), e.getMessage());
        }
    }

    private void listAliases(final int cbId) {
        mPushService.listAliases(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(tag, "listAliases succ: " + response);
                JSONObject body = new JSONObject();
                try {
                    // The response is stored as plain text, not parsed, so the script has to
                    // decode the alias list itself.
                    body.put("aliases", response);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                onAsyncCallback(cbId, 0, body);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.i(tag, "listAliases fail, code: " + errorCode + " ,msg: " + errorMessage);
                onAsyncCallbackFail(cbId, errorCode, errorMessage);
            }
        });
    }

    /**
     * data looks like {"target":3,"tags":["a","b"],"alias":"x"}. "alias" is read only when target
     * is 3; otherwise an empty string is passed. With target 3 and no "alias", optString also
     * yields an empty string. If "target" or "tags" is missing, a failure result is sent back for cbId.
     */
    private void bindTag(final int cbId, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            int target = jsonObject.getInt("target");
            JSONArray jsonTags = jsonObject.getJSONArray("tags");
            // The array is sized from the JSON array, so an empty "tags" array passes a
            // zero-length array to the service.
            String[] tags = new String[jsonTags.length()];
            for (int idx = 0; idx < jsonTags.length(); ++idx) {
                tags[idx] = jsonTags.getString(idx);
            }

            String alias = "";
            if (target == 3) {
                // optString returns an empty string for a missing key, so alias is never null
                // here.
                alias = jsonObject.optString("alias");
            }

            // Every argument is parsed before this call, so bad input fails in the catch below and
            // never reaches the service.
            mPushService.bindTag(target, tags, alias, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.i(tag, "bindTag succ: " + response);
                    onAsyncCallback(cbId, 0, new JSONObject());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtil.i(tag, "bindTag fail, code: " + errorCode + " ,msg: " + errorMessage);
                    onAsyncCallbackFail(cbId, errorCode, errorMessage);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            onAsyncCallbackFail(cbId, e.getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Parses its input exactly as bindTag does, with the same required "target" and "tags" keys
     * and the same alias rule for target 3.
     */
    private void unbindTag(final int cbId, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // getInt throws when "target" is missing or not numeric, and that sends a failure
            // result for cbId.
            int target = jsonObject.getInt("target");
            JSONArray jsonTags = jsonObject.getJSONArray("tags");
            String[] tags = new String[jsonTags.length()];
            for (int idx = 0; idx < jsonTags.length(); ++idx) {
                tags[idx] = jsonTags.getString(idx);
            }

            String alias = "";
            if (target == 3) {
                alias = jsonObject.optString("alias");
            }

            mPushService.unbindTag(target, tags, alias, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.i(tag, "unbindTag succ: " + response);
                    onAsyncCallback(cbId, 0, new JSONObject());
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtil.i(tag, "unbindTag fail, code: " + errorCode + " ,msg: " + errorMessage);
                    onAsyncCallbackFail(cbId, errorCode, errorMessage);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            onAsyncCallbackFail(cbId, e.getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * "target" is required. As in listAliases, the response text is stored under "tags" as text.
     */
    private void listTags(final int cbId, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only "target" is read. Any other keys in the JSON are ignored.
            int target = jsonObject.getInt("target");

            mPushService.listTags(target, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtil.i(tag, "listTags succ: " + response);
                    JSONObject body = new JSONObject();
                    try {
                        // The tag list arrives as unparsed text under "tags", just like the alias
                        // list in listAliases.
                        body.put("tags", response);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    onAsyncCallback(cbId, 0, body);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtil.i(tag, "unbindTag fail, code: " + errorCode + " ,msg: " + errorMessage);
                    onAsyncCallbackFail(cbId, errorCode, errorMessage);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            onAsyncCallbackFail(cbId, e.getClass().getSimpleName(), e.getMessage());
        }
    }

    private static final String CAST_LUA_INIT_FINISH = "CAST_LUA_INIT_FINISH";
    private static final String CAST_TURN_ON_PUSH = "CAST_TURN_ON_PUSH";
    private static final String CAST_TURN_OFF_PUSH = "CAST_TURN_OFF_PUSH";
    private static final String CAST_ADD_LOCAL_NOTIFICATION = "CAST_ADD_LOCAL_NOTIFICATION";
    private static final String CAST_REMOVE_LOCAL_NOTIFICATION = "CAST_REMOVE_LOCAL_NOTIFICATION";
    private static final String CAST_CLEAR_LOCAL_NOTIFICATION = "CAST_CLEAR_LOCAL_NOTIFICATION";

    @Override
    public void jsonCast(String tag, String data, byte[] bytes) {
        // The base class sees every cast before the gate, even when the push service is not ready.
        super.jsonCast(tag, data, bytes);

        if (isPushServiceNotInit()) {
            // Before vendorInit even CAST_LUA_INIT_FINISH is dropped here, so queued events stay
            // buffered until a later finish signal arrives.
            return;
        }

        switch (tag) {
            case CAST_LUA_INIT_FINISH:
                onLuaInitFinish();
                break;
            case CAST_TURN_ON_PUSH:
                turnOnPush();
                break;
            case CAST_TURN_OFF_PUSH:
                turnOffPush();
                break;
            case CAST_ADD_LOCAL_NOTIFICATION:
                addLocalNotification(data);
                break;
            case CAST_REMOVE_LOCAL_NOTIFICATION:
                removeLocalNotification(data);
                break;
            // Unrecognized cast tags are silently ignored.
            default:
                break;
        }
    }

    @Override
    public String jsonSyncCall(String tag, String data, byte[] buffer) {
        if (isPushServiceNotInit()) {
            // Before initialization every sync call returns an empty string. After that all sync
            // tags go to the base class, since none are handled here.
            return "";
        }

        return super.jsonSyncCall(tag, data, buffer);
    }

    private static final String ASYNC_CHECK_CHANNEL_STATUS = "ASYNC_CHECK_CHANNEL_STATUS";
    private static final String ASYNC_BIND_ACCOUNT = "ASYNC_BIND_ACCOUNT";
    private static final String ASYNC_UNBIND_ACCOUNT = "ASYNC_UNBIND_ACCOUNT";
    private static final String ASYNC_ADD_ALIAS = "ASYNC_ADD_ALIAS";
    private static final String ASYNC_REMOVE_ALIAS = "ASYNC_REMOVE_ALIAS";
    private static final String ASYNC_LIST_ALIASES = "ASYNC_LIST_ALIASES";
    private static final String ASYNC_BIND_TAG = "ASYNC_BIND_TAG";
    private static final String ASYNC_UNBIND_TAG = "ASYNC_UNBIND_TAG";
    private static final String ASYNC_LIST_TAGS = "ASYNC_LIST_TAGS";

    @Override
    public void jsonAsyncCall(String tag, int cbId, String data, byte[] extraData) {
        // As in jsonCast, the base class gets the call before the initialization check.
        super.jsonAsyncCall(tag, cbId, data, extraData);

        if (isPushServiceNotInit()) {
            // Returning here sends no result, so a script waiting on cbId before initialization
            // gets no answer.
            return;
        }

        // The tag parameter hides the static log tag field, which is why this.tag is used for the
        // log tag here.
        LogUtil.i(this.tag, "jsonAsyncCall, callType: " + tag + " ,json: " + data);

        switch (tag) {
            case ASYNC_CHECK_CHANNEL_STATUS:
                checkPushChannelStatus(cbId);
                break;
            case ASYNC_BIND_ACCOUNT:
                bindAccount(cbId, data);
                break;
            case ASYNC_UNBIND_ACCOUNT:
                unbindAcount(cbId);
                break;
            case ASYNC_ADD_ALIAS:
                addAlias(cbId, data);
                break;
            case ASYNC_REMOVE_ALIAS:
                removeAlias(cbId, data);
                break;
            case ASYNC_LIST_ALIASES:
                listAliases(cbId);
                break;
            case ASYNC_BIND_TAG:
                bindTag(cbId, data);
                break;
            case ASYNC_UNBIND_TAG:
                unbindTag(cbId, data);
                break;
            case ASYNC_LIST_TAGS:
                listTags(cbId, data);
                break;
            // An unknown async tag also gets no result for its cbId.
            default:
                break;
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Kept in sync with activity resume and pause so other code can check whether the app is
        // in the foreground.
        isForeground = true;
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        isForeground = false;
    }

    @Override
    public String getSDKName() {
        // The same "PUSH" string serves as the vendor name in every delegate call made by this
        // class.
        return vendor_name;
    }

    @Override
    public String getSDKVersionName() {
        return "3.1.9.1";
    }
}
