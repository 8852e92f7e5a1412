/*
 * Tracks a single ad request from creation to close and relays the ad SDK's listener events to its
 * proxy callback. The constructor takes the app id from string resources and the placement id from
 * service_extra according to the service field, and builds NGAVideoProperties with this object as
 * listener. Listener events then drive adStatus: onRequestAd moves it to LOADING, onReadyAd stores
 * the controller and moves it to READY, onShowAd to SHOWING, and completion, close or error to
 * FINISHED or ERR. Close and error also make the callback drop the task through onFinishedAd.
 */
package com.torbenix.unisdk.ralvidor;

import android.app.Activity;

import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGAGeneralListener;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGANativeAdData;
import cn.alletia.nga.properties.NGANativeListener;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeListener;
import cn.alletia.nga.properties.NGAdController;

import java.util.Map;

import org.json.JSONObject;

public class AdTask implements NGAVideoListener, NGABannerListener, NGANativeListener,
        NGAWelcomeListener, NGAInsertListener, NGAGeneralListener {
    /**
     * Error codes sent as the error argument of callbacks; they are negative, so they never
     * collide with the 10000-range status and result codes below.
     */
    final static int AD_ERR_REQUEST = -98;
    final static int AD_ERR_SHOW = -97;
    final static int AD_ERR_PARAMS = -99;
    final static int AD_ERR_UNKNOWN = -999; // 未知错误

    // 广告状态（10000+）/ 加载（10100+）/ 显示（10200+）

    final static int AD_STATUS_ERR = 10000;
    final static int AD_STATUS_NOT_EXISTS = 10001;
    final static int AD_STATUS_NOT_LOAD = 10002;
    final static int AD_STATUS_LOADING = 10003;
    final static int AD_STATUS_READY = 10004;
    final static int AD_STATUS_SHOWING = 10005;
    final static int AD_STATUS_FINISHED = 10006;

    final static int AD_LOAD_ERR = 10100;
    final static int AD_LOAD_LOADING = 10101;
    final static int AD_LOAD_FAIL = 10102;
    final static int AD_LOAD_SUCC = 10103;

    static int AD_SHOW_ERR = 10200;
    static int AD_SHOW_FAIL = 10201;
    static int AD_SHOW_CLOSE = 10202;
    final static int AD_SHOW_COMPLETED = 10203;

    /**
     * Starts as NOT_LOAD; after construction only the listener callbacks below change it.
     */
    private int adStatus = AD_STATUS_NOT_LOAD;

    public AdTask(Activity activity, JSONObject json, int id) {
        // Starts as the load request's id and is replaced by the id of each accepted show request,
        // so events report to whichever of these calls came last.
        this.callbackId = id;

        adId = json.optString("id"); // 广告ID
        orderId = json.optString("order_id"); // 广告ID对应订单ID
        // 服务类型
        service = json.optString("service");
        String appId = "";
        String locationId = "";
        try {
            // Everything that touches service_extra runs inside this try: if it is absent, tmp is
            // null and the NullPointerException is caught, leaving locationId empty; a service
            // matching no case leaves appId empty as well.
            JSONObject tmp = json.optJSONObject("service_extra");
            switch (service) {
                case "huawei": // 华为
                    appId = activity.getString(R.string.hw_app_id);
                    locationId = tmp.optString("pos_id");
                    break;
                case "xiaomi": // 小米
                    appId = activity.getString(R.string.mi_app_id);
                    locationId = tmp.optString("pos_id");
                    break;
                case "vivo": // vivo
                    appId = activity.getString(R.string.vivo_app_id);
                    locationId = tmp.optString("pos_id");
                    break;
                case "oppo": // oppo
                    appId = activity.getString(R.string.oppo_app_id);
                    locationId = tmp.optString("pos_id");
                    break;
                case "byte_dance": // 穿山甲
                    appId = activity.getString(R.string.tiktok_app_id);
                    // This case reads the placement from code_id; every other case reads pos_id.
                    locationId = tmp.optString("code_id");
                    break;
                case "ohayoo": // 哦哈游
                    appId = activity.getString(R.string.ohayoo_app_id);
                    locationId = tmp.optString("pos_id");
                    break;
                case "ninegame": // 9game
                    appId = activity.getString(R.string.ng_app_id);
                    locationId = tmp.optString("pos_id");
                    break;
            }
            // The resolved app id is also written into service_extra, which stays inside json and
            // so travels as the properties' extra data.
            tmp.put("app_id", appId);
        } catch (Exception e) {
        }

        final NGAVideoProperties properties = new NGAVideoProperties(activity, appId, locationId);
        properties.setExtraData(json);
        // The task listens on its own properties, so the SDK's events for this request arrive at
        // the methods below.
        properties.setListener(this);
        this.properties = properties;
    }

    public final String adId;
    private final String orderId;
    private final String service;
    public final NGAProperties properties;

    /**
     * Set by NGAdProxy.loadAdInner before loading starts; every event handler that reports calls
     * through it.
     */
    public NGAdProxyCallback callback;

    private int callbackId;
    private NGAdController mController; // 广告控制器

    public void showAd(int id) {
        // Requires READY status and a controller stored by onReadyAd; otherwise it fails at once
        // with the current status and AD_SHOW_ERR, and callbackId keeps its previous value.
        if (getAdStatus() == AD_STATUS_READY && mController != null) {
            callbackId = id;
            mController.showAd();
        } else {
            callback.onAsyncCallbackError(id, adStatus, AD_SHOW_ERR, "not ready yet");
        }
    }

    public int getAdStatus() {
        return adStatus;
    }

    public int getCallbackId() {
        return callbackId;
    }

    /* 视频广告事件回调 */
    @Override
    public void onAdStatusChanged(NGANativeAdData ngaNativeAdData, int i, Map<String, String> map) {
    }

    @Override
    public void onClickAd() {
    }

    @Override
    public void onShowAd() {
        // Only the status changes; showing sends no callback.
        adStatus = AD_STATUS_SHOWING;
    }

    @Override
    public void onCloseAd() {
        // Close ends the task: the status becomes FINISHED, a success with AD_SHOW_CLOSE is sent,
        // and the proxy removes the task, so a later load with the same id starts afresh.
        adStatus = AD_STATUS_FINISHED;
        callback.onAsyncCallbackSucc(callbackId, AD_SHOW_CLOSE, null);
        callback.onFinishedAd(adId);
    }

    @Override
    public void onTimeTickAd(long l) {
    }

    @Override
    public void onCompletedAd() {
        // Completion marks FINISHED but leaves the task in the proxy until close; the success
        // carries order_id and service taken from the constructor's JSON.
        adStatus = AD_STATUS_FINISHED;

        JSONObject object = new JSONObject();
        try {
            object.put("order_id", orderId);
            object.put("service", service);
        } catch (Exception e) {
        }
        // 成功
        callback.onAsyncCallbackSucc(callbackId, AD_SHOW_COMPLETED, object);
    }

    @Override
    public void onErrorAd(int errCode, String errMsg) {
        // The task is removed before the failure is reported, so a later status query for this id
        // reads NOT_LOAD; the failure carries status ERR and an empty message.
        adStatus = AD_STATUS_ERR;
        callback.onFinishedAd(adId); // 加载失败完成本次加载
        // 加载失败
        callback.onAsyncCallbackError(callbackId, adStatus, AD_LOAD_FAIL, "");
    }

    @Override
    public <T extends NGAdController> void onReadyAd(T t) {
        // The controller is kept for showAd, and reaching READY sends AD_LOAD_SUCC to the current
        // callback id.
        mController = t;
        adStatus = AD_STATUS_READY;
        callback.onAsyncCallbackSucc(callbackId, AD_LOAD_SUCC, null);
    }

    @Override
    public void onEvent(NGAGeneralListener.NGAdEvent ngAdEvent) {

    }

    @Override
    public void onRequestAd() {
        adStatus = AD_STATUS_LOADING;

        // Drops any controller from an earlier load, so showAd cannot use a stale one while this
        // load is in progress.
        mController = null; // 加载前清理下控制器
    }

}
