/*
 * Handles a web page's bridge request that updates the real-name, adult and anti-addiction flags.
 * It reads three integers from the request JSON, writes them to PersistStore and answers the page
 * through NativeAppCaller.sendCallback with the request's callback id. A missing or empty argument
 * object is answered with code -1, and nothing is stored.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.webkit.WebView;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;

import org.json.JSONObject;

public class H5RealNameHandler {
    private static final String TAG = "H5UpdateRealNameInfo";

    public static void handleUpdateRealName(final WebView webView, ProtocolParser.BridgeRequest request) {
        LogHelper.d(TAG, "更新实名制信息");
        final int callbackId = request.getCallbackId();
        JsonResponse jsonResponse = new JsonResponse();
        JSONObject jsonObject = request.getJsonObject();
        int realNameStatus = 0;
        int adultStatus = 0;
        int antiAddictionStatus = 0;
        // optInt yields 0 for an absent or non-numeric key, so {"adult":1} stores realNameStatus
        // 0, adultStatus 1 and antiAddictionStatus 0; the incoming key "adult" is saved under
        // "adultStatus".
        if (jsonObject != null && jsonObject.length() > 0) {
            realNameStatus = jsonObject.optInt("realNameStatus");
            adultStatus = jsonObject.optInt("adult");
            antiAddictionStatus = jsonObject.optInt("antiAddictionStatus");
        } else {
            jsonResponse.setCode(-1);
            jsonResponse.setMessage("args is empty");
            NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
            return;
        }
        // If a put throws, code -1 carries the exception message, but values written by earlier
        // puts stay stored.
        try {
            PersistStore.put("realNameStatus", realNameStatus);
            PersistStore.put("adultStatus", adultStatus);
            PersistStore.put("antiAddictionStatus", antiAddictionStatus);
        } catch (Exception e) {
            jsonResponse.setCode(-1);
            jsonResponse.setMessage(e.getMessage());
        }
        // When no exception occurred, the response goes out with the defaults JsonResponse was
        // built with.
        NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
    }
}
