/*
 * Answers an H5 query about whether the activity page for a given bizId is the one currently
 * shown. It reads bizId from the request params and compares it with the bizId of the ActRule held
 * by the ActWebView that directly contains the WebView. The result goes back through
 * NativeAppCaller.sendCallback with the request's callback id, and each path sends exactly one
 * callback.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.actwindow.bean.ActRule;
import cn.dallevan.ftimpl.actwindow.widget.ActWebView;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;

import org.json.JSONObject;

/**
 * H5-原生消息、活动状态处理器
 */

public class H5ActivityStateHandler {

    private static final String TAG = "H5MsgConsume";

    /**
     * 查询活动内容页是否可见
     */
    public static void getState(WebView webView, ProtocolParser.BridgeRequest bridgeRequest) {
        LogHelper.d(TAG, "查询活动内容页可见");

        int callbackId = bridgeRequest.getCallbackId();
        JsonResponse jsonResponse = new JsonResponse();

        JSONObject params = bridgeRequest.getParams();
        // Null params and a missing key both end up as an empty string, because optString returns
        // "" for an absent key, so both fail the check below.
        String bizId = params == null ? "" : params.optString("bizId");

        if (TextUtils.isEmpty(bizId)) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage("get_state_fail >> bizId是必须的");
            NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
            return;
        }

        try {
            // This only works when the WebView's direct parent is an ActWebView; any other parent
            // gives CODE_FAIL rather than an "invisible" state.
            if (webView.getParent() instanceof ActWebView) {
                ActRule actBean = ((ActWebView) webView.getParent()).getData();
                JSONObject dataObj = new JSONObject();
                // Example: a request with bizId "a1" on a page whose rule has bizId "a1" gives
                // "visible"; any other value gives "invisible".
                boolean isVisible = bizId.equals(actBean.bizId);
                if (isVisible) {
                    dataObj.put("state", "visible");
                } else {
                    dataObj.put("state", "invisible");
                }
                jsonResponse.setData(dataObj);
            } else {
                jsonResponse.setCode(JsonResponse.CODE_FAIL);
                jsonResponse.setMessage("get_state_fail >> ActActivity not exist");
            }
        } catch (Exception e) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage(String.format("get_state_fail >> %s", e.toString()));
        }

        NativeAppCaller.sendCallback(webView, jsonResponse.toString(), callbackId);
    }


}
