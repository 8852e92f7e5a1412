/*
 * Answers two H5 queries about the runtime. getEnvParameter returns one named value, such as
 * platform, device identifiers, network type, channel, stored user or game id, or SDK name and
 * version, shaped as {key: value}. checkAppInstalled tells whether a package exists on the device.
 * Both reply through NativeAppCaller.sendCallback with the request's callback id and use code -1
 * for failure.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.base.utils.zip.ZipPackInfoHelper;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;
import com.torbenix.ut.device.UTDevice;
import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.utils.DeviceInfo;

import org.json.JSONObject;

public class H5EnvParameterHandler {
    private static final String LOG_TAG = "H5GetEnvParameter";

    public static void getEnvParameter(WebView webView, ProtocolParser.BridgeRequest message) {
        JsonResponse result = new JsonResponse();
        JSONObject data = new JSONObject();
        int callbackId = message.getCallbackId();
        try {
            JSONObject params = message.getParams();
            // A missing key yields "", which falls to the default branch. Null params throws here,
            // and the catch turns that into code -1.
            String key = params.optString("key");
            LogHelper.i(LOG_TAG, "getEnvParameter key=" + key + ", callbackId=" + callbackId);

            Context context = AppContextHelper.appContext();
            Object where;
            // Unknown keys still succeed but carry a marker value: key "foo" yields
            // {"foo":"not_implement_error"}.
            switch (key) {
                case "os":
                // "os" and "platform" are aliases with the same answer.
                case "platform": {
                    where = "android";
                    break;
                }
                case "fr": {
                    where = "API Level-" + Build.VERSION.SDK;
                    break;
                }
                case "model": {
                    where = Build.MODEL;
                    break;
                }
                case "screen": {
                    where = DeviceInfo.getScreenResolution(AppContextHelper.appContext());
                    break;
                }
                case "imei": {
                    where = DeviceUtil.getIMEI();
                    break;
                }
                case "imsi": {
                    where = DeviceUtil.getIMSI();
                    break;
                }
                case "mac": {
                    where = "";
                    break;
                }
                case "net": {
                    where = NetworkUtil.getNetworkType().getName();
                    break;
                }
                case "utdid":
                    where = UTDevice.getUtdid(context);
                    break;
                case "ch":
                    where = FTGameSdk.getChannelId(context);
                    break;
                case "subCh":
                    where = ZipPackInfoHelper.resolveSubChannel(context);
                    break;
                // "userid" and "gameId" come from values saved earlier in PersistStore under the
                // ft_ keys.
                case "userid":
                    where = PersistStore.get("ft_user_id");
                    break;
                case "gameId":
                    where = PersistStore.get("ft_game_id");
                    break;
                case "sdkName":
                    where = FTGameSdk.getSdkName();
                    break;
                case "sdkVer":
                    where = FTGameSdk.getVersion();
                    break;
                case "si": {
                    where = Prefs.RESERVERD.get("cn.dallevan.pref.si", "");
                    break;
                }
                default: {
                    where = "not_implement_error";
                    break;
                }
            }
            // If the looked-up value is null, JSONObject.put removes the key. H5 then receives an
            // empty data object rather than a null field.
            data.put(key, where);
            result.setData(data);
        } catch (Exception e) {
            e.printStackTrace();
            result.setCode(-1);
            result.setMessage(e.getMessage());
        }
        NativeAppCaller.sendCallback(webView, result.toString(), callbackId);

    }

    public static void checkAppInstalled(WebView webView, ProtocolParser.BridgeRequest message) {
        LogHelper.d(LOG_TAG, "检测测试是否安装");
        // Starts as "" so a request without params still goes through the same lookup and reply
        // path.
        String pkgName = "";

        JSONObject params = message.getParams();
        if (params != null) {
            pkgName = params.optString("pkgName");
        }

        JsonResponse result = new JsonResponse();
        try {
            // Only whether this throws matters: no exception means installed, and the result keeps
            // its defaults. The returned package info is discarded.
            webView.getContext().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            result.setCode(-1);
            result.setMessage(e.toString());
        }
        NativeAppCaller.sendCallback(webView, result.toString(), message.getCallbackId());

    }
}
