/*
 * Routes an H5 request to open a native page. The page param selects one of activity, customer,
 * mail, mall, user_survey or webview, and the optional data object supplies bizId for the activity
 * window and url for the web page. A current Activity from ActivityDetector is required, and
 * without one the method replies with a failure at once. Each branch opens its page and records a
 * stat through reportJump with its TYPE_ code; an unknown page or a thrown exception sets
 * CODE_FAIL and records TYPE_NOT_FOUND. The response is sent once at the end.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.actwindow.ActWindowLauncher;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;
import cn.dallevan.ftimpl.operation.FTWebActivityHelper;

import org.json.JSONObject;

/**
 * h5页面跳转
 */

public class H5PageJumper {

    private static final String TAG = "H5PageJumper";
    /**
     * State codes recorded by reportJump; TYPE_NOT_FOUND marks both the unknown-page path and the
     * exception path.
     */
    private static final int TYPE_NOT_FOUND = 0;
        private static final int TYPE_ACTIVITY = 1;
        private static final int TYPE_CUSTOMER = 2;
        private static final int TYPE_USER_SURVEY = 3;
        private static final int TYPE_MAIL = 4;
        private static final int TYPE_MALL = 5;
        private static final int TYPE_WEBVIEW = 6;

        /**
         * 活动内容页、消息中心以内页面跳转
         */
    public static void jumpToPage(WebView webView, ProtocolParser.BridgeRequest bridgeRequest) {
        LogHelper.d(TAG, "端内页跳转");
        int callbackId = bridgeRequest.getCallbackId();
        JsonResponse jsonResponse = new JsonResponse();
        JSONObject params = bridgeRequest.getParams();

            // With null params the page is empty and matches no branch, so the request ends in the
            // page-name-not-found failure.
            String page = params == null ? "" : params.optString("page");

            Activity activity = ActivityDetector.getInstance().getCurrentActivity();
            if (activity == null) {
                jsonResponse.setCode(JsonResponse.CODE_FAIL);
                jsonResponse.setMessage("msg_show_page failed >> 当前activity为空");
                NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
                return;
            }
            String bizId = "";
            String url = "";
            // Reading data is best effort: if it is absent, or the cast fails because it is not a
            // JSONObject, bizId and url stay empty and routing still goes on.
            try {
                Object data = params.opt("data");
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    bizId = jsonObject.optString("bizId");
                    url = jsonObject.optString("url");
                }
            } catch (Exception e) {
                LogHelper.w(TAG, "open failed:" + e.getMessage());
                e.printStackTrace();
            }

            try {
                // A fresh, empty SDKParams is passed to each helper; only the activity branch
                // fills it, with bizId.
                SDKParams sdkParams = new SDKParams();
                if ("activity".equals(page)) {
                    sdkParams.put("bizId", bizId);
                    ActWindowLauncher.open(activity, sdkParams);
                    reportJump(null, TYPE_ACTIVITY, null);
                } else if ("customer".equals(page)) {
                    FTWebActivityHelper.showCustomerService(activity, sdkParams);
                    reportJump(null, TYPE_CUSTOMER, null);
                } else if ("mail".equals(page)) {
                    FTWebActivityHelper.openMailBox(activity, sdkParams);
                    reportJump(null, TYPE_MAIL, null);
                } else if ("mall".equals(page)) {
                    FTWebActivityHelper.openMall(activity, sdkParams);
                    reportJump(null, TYPE_MALL, null);
                } else if ("user_survey".equals(page)) {
                    FTWebActivityHelper.showUserSurvey(activity, sdkParams);
                    reportJump(null, TYPE_USER_SURVEY, null);
                } else if ("webview".equals(page)) {
                    // An empty url is thrown as an exception so that it goes through the shared
                    // failure handling in the catch below.
                    if (TextUtils.isEmpty(url)) {
                        throw new RuntimeException("url is empty!");
                    }
                    FTWebActivityHelper.showWebPage(activity, url, page);
                    reportJump(url, TYPE_WEBVIEW, null);
                } else {
                    jsonResponse.setCode(JsonResponse.CODE_FAIL);
                    jsonResponse.setMessage("msg_show_page failed >> page name not found:" + page);
                    // Example: page "news" sets CODE_FAIL with a message ending in "page name not
                    // found:news" and records state 0 with the same text.
                    reportJump(url, TYPE_NOT_FOUND, "page name not found:" + page);
                }
            } catch (Exception e) {
                LogHelper.w(TAG, "open failed:" + e.getMessage());
                e.printStackTrace();
                jsonResponse.setCode(JsonResponse.CODE_FAIL);
                jsonResponse.setMessage("msg_show_page failed >> 打开页面异常：" + e.getMessage());
                reportJump(url, TYPE_NOT_FOUND, "url is empty!");
            }

        NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
    }

    /**
     * Commits one MSG_WEBVIEW_PULLUP stat with state as its decimal string; url and errMsg may be
     * null, since every success branch except webview passes null for both.
     */
    private static void reportJump(String url, int state, String errMsg) {
        LogHelper
                .stat(BizStat.MSG_WEBVIEW_PULLUP)
                .put("state", String.valueOf(state))
                .put("err_msg", errMsg)
                .put("url", url)
                .commit();
    }
}
