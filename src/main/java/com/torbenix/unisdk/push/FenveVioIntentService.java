/*
 * Receives push callbacks from the SDK service base class and turns each one into a named event
 * for VendorSDK.onEvent. Each callback builds a fresh JSON object from its arguments, and
 * callbacks that carry extras filter them through parseExtra. Extras arrive either as a map or as
 * JSON text, so there are two overloads. Both keep only "ejoy:"-prefixed keys and strip the
 * prefix. A JSONException while building an event is printed, and no event is sent for that
 * callback.
 */
package com.torbenix.unisdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FenveVioIntentService extends AliyunMessageIntentService {
    public static final String tag = "intent service push";
    private static final String EJOY_PREFIX = "ejoy:";

    /**
     * Map form, used by the received and in-app callbacks. It keeps keys starting with "ejoy:"
     * that have a non-empty rest, e.g. "ejoy:gift" becomes "gift". Any exception ends the loop and
     * returns the keys copied so far, or an empty object for a null map.
     */
    private JSONObject parseExtra(Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                if (!key.startsWith(EJOY_PREFIX)) {
                    continue;
                }
                String newKey = key.substring(EJOY_PREFIX.length());
                if (TextUtils.isEmpty(newKey)) {
                    continue;
                }
                String value = (String) entry.getValue();
                json.put(newKey, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * JSON-text form, used by the opened and clicked callbacks. Null or malformed text throws
     * inside the try, so the result is an empty object. Each value is read with getString before
     * the prefix test. A value that cannot be read this way therefore ends the loop even for a key
     * that would have been skipped. The keys copied before that point are kept.
     */
    private JSONObject parseExtra(String str) {
        JSONObject json = new JSONObject();
        try {
            JSONObject extras = new JSONObject(str);
            Iterator<String> it = extras.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = extras.getString(key);
                if (!key.startsWith(EJOY_PREFIX)) {
                    continue;
                }
                String newKey = key.substring(EJOY_PREFIX.length());
                if (TextUtils.isEmpty(newKey)) {
                    continue;
                }
                json.put(newKey, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Fires when a notification arrives. It sends EVT_ON_SERVER_NOTIFICATION with title, content
     * and the filtered extras under "ext".
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        LogUtil.i(tag, "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);

        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("title", title);
            responseJson.put("content", summary);
            responseJson.put("ext", parseExtra(extraMap));
            VendorSDK.onEvent("EVT_ON_SERVER_NOTIFICATION", responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A pass-through message has no extras. The event carries title, content and the message id
     * under "messageid" instead of "ext".
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        LogUtil.i(tag, "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: "
                + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());

        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("title", cPushMessage.getTitle());
            responseJson.put("content", cPushMessage.getContent());
            responseJson.put("messageid", cPushMessage.getMessageId());
            VendorSDK.onEvent("EVT_ON_SERVER_MESSAGE", responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the extras arrive as JSON text, so the String overload of parseExtra is used. The event
     * name matches the one EjoyPopupActivity sends.
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        LogUtil.i(tag, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("title", title);
            responseJson.put("content", summary);
            responseJson.put("ext", parseExtra(extraMap));
            VendorSDK.onEvent("EVT_ON_SERVER_NOTIFICATION_OPEN", responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        LogUtil.i(tag, "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("title", title);
            responseJson.put("content", summary);
            responseJson.put("ext", parseExtra(extraMap));
            VendorSDK.onEvent("EVT_ON_SERVER_NOTIFICATION_CLICKED_WITH_NOACTION", responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only title, summary and extras go into the event. openType, openActivity and openUrl are
     * logged but not forwarded.
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        LogUtil.i(tag, "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("title", title);
            responseJson.put("content", summary);
            responseJson.put("ext", parseExtra(extraMap));
            VendorSDK.onEvent("EVT_ON_SERVER_NOTIFICATION_RECEIVED_INAPP", responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The event holds just the message id, because this callback gets no title or extras.
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        LogUtil.i(tag, "onNotificationRemoved");
        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("messageid", messageId);
            VendorSDK.onEvent("EVT_ON_SERVER_NOTIFICATION_REMOVED", responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
