/*
 * Tells H5 whether the activity page named by bizId is the one currently loaded in the
 * ActWindowView that directly hosts the WebView. The answer is "visible" only when the requested
 * bizId equals the window data's bizId; any other id gets "invisible". A missing bizId, a WebView
 * not hosted directly in an ActWindowView, or an exception all yield code -1.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.actwindow.model.data.ActWindowData;
import cn.dallevan.ftimpl.actwindow.widget.ActWindowView;
import cn.dallevan.ftimpl.h5.H5ResponseSender;
import cn.dallevan.ftimpl.h5.protocol.JsCallProtocol;
import cn.dallevan.ftimpl.h5.protocol.JsCallResult;

import org.json.JSONObject;

public class H5MsgConsumeHandler {

    private static final String LOG_TAG = "H5MsgConsume";

    /**
     * 查询活动内容页可见
     * @param webView
     * @param message
     */
    public static void getPageState(WebView webView, JsCallProtocol.JsCallMessage message) {
        LogHelper.d(LOG_TAG, "查询活动内容页可见");

        int callbackId = message.getCallbackId();

        JsCallResult result = new JsCallResult();

        JSONObject params = message.getParams();
        // optString also turns a missing key into "", so a missing key and missing params both hit
        // the empty check.
        String bizId = params != null ? params.optString("bizId") : "";
        if (TextUtils.isEmpty(bizId)) {
            result.setCode(-1);
            result.setMessage("get_state_fail >> bizId是必须的");
        } else {
            try {
                // Only the direct parent is checked, so a WebView nested deeper inside an
                // ActWindowView is reported as not hosted.
                if (webView.getParent() instanceof ActWindowView) {
                    ActWindowView windowView = (ActWindowView) webView.getParent();
                    ActWindowData actWindowData = windowView.getData();
                    JSONObject data = new JSONObject();

                    String state = "invisible";
                    // equals is called on the request's non-empty bizId, so a null window bizId
                    // gives "invisible". For example, a request for "a1" on a window showing "a1"
                    // yields {"state":"visible"}, and a request for "b2" yields
                    // {"state":"invisible"}.
                    if (bizId.equals(actWindowData.bizId)) {
                        state = "visible";
                    }
                    data.put("state", state);
                    result.setData(data);
                } else {
                    result.setCode(-1);
                    result.setMessage("get_state_fail >> ActActivity not exist");
                }
            } catch (Exception e) {
                result.setCode(-1);
                result.setMessage(String.format("get_state_fail >> %s", e.toString()));
            }
        }

        H5ResponseSender.send(webView, result.toString(), callbackId);

    }
}
