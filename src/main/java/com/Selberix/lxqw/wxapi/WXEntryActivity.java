/*
 * Inherits all callback handling from WXCallbackActivity unchanged.
 */
package com.Selberix.lxqw.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
