/*
 * Passes an H5 request to consume message-box red dots on to MsgFacade. It reads bizId and
 * redpointCount from the params, requires a non-empty bizId, and calls updateOptRedDotState with
 * both values. The outcome, either success or the exception text, goes back in one callback with
 * the request's callback id.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;
import cn.dallevan.ftimpl.message.MsgFacade;

import org.json.JSONObject;

/**
 * H5-原生消息、消息接口处理
 */

public class H5RedPointHandler {

    private static final String TAG = "H5MsgConsume";

    /**
     * 消息盒子小红点消费
     */
    public static void consumeRedPoint(WebView webView, ProtocolParser.BridgeRequest bridgeRequest) {
        LogHelper.d(TAG, "小红点消费");

        int callbackId = bridgeRequest.getCallbackId();
        JsonResponse jsonResponse = new JsonResponse();

        JSONObject params = bridgeRequest.getParams();
        // optInt returns 0 when redpointCount is absent or cannot be converted to a number, and
        // null params also give 0.
        int count = params == null ? 0 : params.optInt("redpointCount");
        // Null params and a missing key both give an empty bizId, which is rejected just below.
        String bizId = params == null ? "" : params.optString("bizId");

        if (TextUtils.isEmpty(bizId)) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage("consume_fail >> bizId是必须的");
            NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
            return;
        }

        try {
            MsgFacade.getInstance().updateOptRedDotState(bizId, count);
        } catch (Exception e) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage(String.format("consume_fail >> %s", e.toString()));
        }

        NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
    }


}
