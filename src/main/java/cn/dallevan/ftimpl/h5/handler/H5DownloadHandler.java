/*
 * Handles two H5 requests that leave the current app: opening a URL through a browser chooser, and
 * launching another installed app by package name. Both read one string parameter. Each reports -1
 * with a message when that parameter is empty or the launch throws; otherwise the result is left
 * as constructed. Either way, every path ends by answering the request's callback id.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.ftimpl.h5.H5ResponseSender;
import cn.dallevan.ftimpl.h5.protocol.JsCallProtocol;
import cn.dallevan.ftimpl.h5.protocol.JsCallResult;

import org.json.JSONObject;

public class H5DownloadHandler {

    private static final String LOG_TAG = "H5Download";

    public static void downloadApkByOtherApp(WebView webView, JsCallProtocol.JsCallMessage message) {
        LogHelper.d(LOG_TAG, "下载app");
        int callbackId = message.getCallbackId();
        JSONObject params = message.getParams();
        // optString returns "" for a missing key, so both an absent and a blank url hit the empty
        // check.
        String url = params == null ? null : params.optString("url");

        JsCallResult result = new JsCallResult();
        if (StringUtil.isEmpty(url)) {
            result.setCode(-1);
            result.setMessage("url is empty");
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                // The chooser makes the user pick a handler each time instead of going straight to
                // a default app.
                intent = Intent.createChooser(intent, "请选择浏览器");
                // The activity is started from the application context rather than an Activity.
                // Without FLAG_ACTIVITY_NEW_TASK, Android refuses such a start.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContextHelper.application().startActivity(intent);
                // The stat is recorded only after startActivity returns without throwing.
                LogHelper.stat(BizStat.PULL_UP_APP_DOWNLOAD_APK).succ().done();
            } catch (Exception e) {
                result.setCode(-1);
                result.setMessage(String.format("pull_up_other_app_fail >> %s", e.getMessage()));
            }
        }

        H5ResponseSender.send(webView, result.toString(), callbackId);

    }

    public static void openAppByPackageName(WebView webView, JsCallProtocol.JsCallMessage message) {
        LogHelper.d(LOG_TAG, "打开app");
        int callbackId = message.getCallbackId();
        JSONObject params = message.getParams();
        String pkgName = params == null ? null : params.optString("pkgName");

        JsCallResult result = new JsCallResult();
        if (StringUtil.isEmpty(pkgName)) {
            result.setCode(-1);
            result.setMessage("pkgName is empty");
        } else {
            try {
                // getLaunchIntentForPackage returns null when the package is missing or has no
                // launcher activity. In that case the next line throws, and the catch reports
                // open_app_fail.
                Intent intent = AppContextHelper.application().getPackageManager().getLaunchIntentForPackage(pkgName);
                intent.setPackage(null);
                AppContextHelper.application().startActivity(intent);
            } catch (Exception e) {
                result.setCode(-1);
                result.setMessage(String.format("open_app_fail >> %s", e.toString()));
            }
        }

        H5ResponseSender.send(webView, result.toString(), callbackId);

    }
}
