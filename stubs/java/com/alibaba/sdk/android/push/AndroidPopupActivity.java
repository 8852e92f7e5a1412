// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// the activity a tapped notification opens. It reads the notification from its intent extras:
//   "title"   - String, the notification title
//   "summary" - String, the notification text
//   "extras"  - String, JSON object text of the push's extra key/value pairs (optional; a missing
//               or malformed value gives an empty map)
// and passes them to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class AndroidPopupActivity extends Activity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SUMMARY = "summary";
    private static final String EXTRA_EXTRAS = "extras";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        Map<String, String> extraMap = new HashMap<>();
        String extras = intent.getStringExtra(EXTRA_EXTRAS);
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject json = new JSONObject(extras);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    extraMap.put(key, json.getString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
                extraMap.clear();
            }
        }
        onSysNoticeOpened(title, summary, extraMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
