/*
 * Forwards a web page's request to a remote service. The "service" string names the RemoteTask
 * endpoint, and the "data" object is passed as the "json" parameter. Both callback outcomes send
 * the DynamicResponse back to the page with the original callback id.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.webkit.WebView;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;
import cn.dallevan.ftimpl.protocol.dynamic.DynamicResponse;

import org.json.JSONObject;

public class H5RequestHandler {
    private static final String TAG = "H5RequestService";

    public static void handleRequest(final WebView webView, ProtocolParser.BridgeRequest request) {
        JSONObject jsonObject = request.getJsonObject();
        final int callbackId = request.getCallbackId();
        // Success and failure both go to sendStateResponse, so the page tells them apart only by
        // the response contents.
        Task.EmptyCallback callback = new Task.EmptyCallback<DynamicResponse>() {
            @Override
            public void onFailed(DynamicResponse res) {
                onFailedResult(res);
            }

            @Override
            public void onSuccess(DynamicResponse res) {
                onSuccessResult(res);
            }

            public void onSuccessResult(DynamicResponse res) {
                NativeAppCaller.sendStateResponse(webView, res, callbackId);
            }

            public void onFailedResult(DynamicResponse res) {
                NativeAppCaller.sendStateResponse(webView, res, callbackId);
            }
        };
        SDKParams params = new SDKParams();
        // optJSONObject gives null when "data" is absent or not an object, so the service then
        // receives a null "json" value.
        params.put("json", jsonObject.optJSONObject("data"));
        RemoteTask<DynamicResponse> task = new RemoteTask<>(jsonObject.optString("service"), DynamicResponse.class, callback);
        task.setParams(params);
        // The result reaches the page only through the callback above, never from this method.
        task.run();
    }
}
