/*
 * Adds the task-finished and success/error shortcuts that AdTask calls on its owning proxy to the
 * plain ProxyCallback.
 */
package com.torbenix.unisdk.ralvidor;

import org.json.JSONObject;

public interface NGAdProxyCallback extends ProxyCallback{
    // 广告任务结束
    void onFinishedAd(String adId);
    // 回调 status为AdTask中的状态常量，error为错误码，msg为失败时的错误描述
    // data为附加json对象
    void onAsyncCallbackSucc(int callbackId, int status, JSONObject data);
    void onAsyncCallbackError(int callbackId, int status, int error, String msg);
}
