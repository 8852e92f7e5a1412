// Stand-in for the Umeng share SDK's WeChat callback activity
// (com.umeng.socialize.weixin.view.WXCallbackActivity). Only WeChat starts it; here it is a plain
// Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
