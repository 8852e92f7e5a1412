// Stand-in for the Umeng share SDK's WeChat callback activity
// (com.umeng.socialize.weixin.view.WXCallbackActivity). WeChat opens the app's
// <package>.wxapi.WXEntryActivity with its answer to a share (its response extras); this hands the
// answer to UMShareAPI and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        UMShareAPI.get(this).onResponse(intent.getIntExtra("_wxapi_baseresp_errcode", -1),
                intent.getStringExtra("_wxapi_baseresp_errstr"));
        finish();
    }
}
