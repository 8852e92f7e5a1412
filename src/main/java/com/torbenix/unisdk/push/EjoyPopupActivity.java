/*
 * Opens the app when a user taps a push notification shown through the SDK's popup activity.
 * onSysNoticeOpened puts the title, summary and prefix-filtered extras into one JSON object and
 * hands it to VendorSDK.onEvent. It then starts the app's launch activity and finishes itself.
 */
package com.torbenix.unisdk.push;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyPopupActivity extends AndroidPopupActivity {
    private static final String tag = "EjoyPopupActivity";
    private static final String EJOY_PREFIX = "ejoy:";

    /**
     * Copies each extra whose key starts with "ejoy:" into a new object, under the key with the
     * prefix removed. A key that is only the prefix is skipped. For example {"ejoy:level":"5",
     * "ejoy:":"x", "src":"y"} gives {"level":"5"}. Any exception, such as a null map or null key,
     * ends the loop and returns what was copied so far.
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
     * 系统通知打开回调
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        LogUtil.i(tag, "onSysNoticeOpened, title: " + title + " ,summary: " + summary);
        LogUtil.i(tag, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);

        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put("title", title);
            responseJson.put("content", summary);
            responseJson.put("ext", parseExtra(extraMap));
            // This uses the same event name as FenveVioIntentService.onNotificationOpened, so
            // listeners handle both open paths alike.
            VendorSDK.onEvent("EVT_ON_SERVER_NOTIFICATION_OPEN", responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The event is sent before the app is launched. finish() follows startActivity so this
        // activity does not stay open once the launch activity starts.
        Intent intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        if (intent != null && intent.getComponent() != null) {
            LogUtil.i("EjoyPopupActivity start intent for: " + intent.getComponent().getClassName());
        }
        this.startActivity(intent);
        this.finish();
    }
}
