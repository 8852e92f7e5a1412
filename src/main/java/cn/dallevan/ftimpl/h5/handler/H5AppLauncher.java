/*
 * Handles two H5 bridge calls that leave the current app. download opens the given url in a
 * browser the user picks from a system chooser, and openApp starts another installed app by its
 * package name. Each method reads one string param, replies with CODE_FAIL and returns early when
 * it is empty, and otherwise reports the outcome in a single callback carrying the request's
 * callback id. Exceptions raised while starting the activity become a failure message and are not
 * propagated.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;

import org.json.JSONObject;

/**
 * 应用启动工具
 * <p>
 * 1.下载app，通过浏览器打开app的下载url
 * 2.打开app
 */
public class H5AppLauncher {
    private static final String TAG = "H5Download";

    /**
     * 下载app
     */
    public static void download(WebView webView, ProtocolParser.BridgeRequest bridgeRequest) {
        LogHelper.d(TAG, "下载app");
        int callbackId = bridgeRequest.getCallbackId();
        JSONObject params = bridgeRequest.getParams();
        // Null params give null here; a missing key gives an empty string from optString.
        String url = params == null ? null : params.optString("url");
        JsonResponse jsonResponse = new JsonResponse();

        if (StringUtil.isEmpty(url)) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage("url is empty");
            NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
            return;
        }


        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            Intent chooserIntent = Intent.createChooser(intent, "请选择浏览器");//选择浏览器对象
            // FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started from the application
            // context, not from an Activity.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHelper.application().startActivity(chooserIntent);
            // The download stat is committed only after startActivity returns without throwing.
            LogHelper.stat(BizStat.PULL_UP_APP_DOWNLOAD_APK).success().commit();
        } catch (Exception e) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage(String.format("pull_up_other_app_fail >> %s", e.getMessage()));
        }
        NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
    }


    /**
     * 打开app
     */
    public static void openApp(WebView webView, ProtocolParser.BridgeRequest bridgeRequest) {
        LogHelper.d(TAG, "打开app");
        int callbackId = bridgeRequest.getCallbackId();
        JSONObject params = bridgeRequest.getParams();
        // As in download, null params give null and a missing pkgName key gives an empty string.
        String packageName = params == null ? null : params.optString("pkgName");
        JsonResponse jsonResponse = new JsonResponse();

        if (StringUtil.isEmpty(packageName)) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage("pkgName is empty");
            NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
            return;
        }

        try {
            // getLaunchIntentForPackage returns the main launcher intent of the named package; any
            // exception from this block is reported in the open_app_fail message.
            Intent intent = AppContextHelper.application().getPackageManager().getLaunchIntentForPackage(packageName);//该应用的包名
            intent.setPackage(null); // 清除包名限制
            AppContextHelper.application().startActivity(intent);
        } catch (Exception e) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage(String.format("open_app_fail >> %s", e.toString()));
        }
        NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
    }
}
