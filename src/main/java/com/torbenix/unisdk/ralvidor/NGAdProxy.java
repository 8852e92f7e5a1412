/*
 * Process-wide hub between the vendor layer and the ad SDK. It initializes the SDK, keeps
 * in-flight AdTasks in a map keyed by ad id, and passes every task result on to the ProxyCallback
 * given to init. loadAd starts a task only when its id is not already in the map, first retrying
 * SDK init if that has not yet succeeded; tasks remove themselves through onFinishedAd on close or
 * error. showAd and getAdStatus look tasks up by id, and all reports end in onAsyncCallback, where
 * error 0 means success.
 */
package com.torbenix.unisdk.ralvidor;

import android.app.Activity;
import android.util.Log;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NGAdProxy implements NGAdProxyCallback {
    private static final String TAG = "NGAdProxy";

    private ProxyCallback vendorCallback;

    private String mNgAppId;
    /**
     * Set only by a successful init callback; volatile so a write from an SDK callback is visible
     * to loadAd on another thread.
     */
    private volatile boolean ngSdkHasInited = false;

    // 广告map
    private HashMap<String, AdTask> adTaskMap = new HashMap<>(3);

    /**
     * Holder-class idiom: INSTANCE is built when getInstance first loads this class, and class
     * initialization makes that construction happen once and thread-safely.
     */
    private static class SingleHolder {
        private static final NGAdProxy INSTANCE = new NGAdProxy();
    }

    private NGAdProxy() {
    }

    public void init(final Activity activity, ProxyCallback callback) {
        vendorCallback = callback;

        mNgAppId = activity.getString(R.string.ng_app_id);
        // A failed first init is not reported; the flag stays false and the next loadAd retries
        // it.
        initNgSdk(activity, new NGASDK.InitCallback() {
            @Override
            public void success() {
                ngSdkHasInited = true;
            }

            @Override
            public void fail(Throwable throwable) {

            }
        });

    }

    public static NGAdProxy getInstance() {
        return SingleHolder.INSTANCE;
    }

    private void initNgSdk(Activity activity, NGASDK.InitCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", mNgAppId);
        NGASDKFactory.getNGASDK().init(activity, map, callback);
    }

    public void loadAd(final AdTask task) {
        // A null task or an id already in the map returns without any callback, so that request's
        // callback id gets no reply.
        if (task == null || adTaskMap.containsKey(task.adId)) {
            return;
        }

        if (!ngSdkHasInited) {
            initNgSdk(task.properties.getActivity(), new NGASDK.InitCallback() {
                @Override
                public void success() {
                    ngSdkHasInited = true;
                    loadAdInner(task);
                }

                @Override
                public void fail(Throwable throwable) {
                    // After a failed retry the task is never put in the map, so its id still reads
                    // NOT_LOAD and a later load can try again.
                    onAsyncCallbackError(task.getCallbackId(), AdTask.AD_STATUS_ERR, AdTask.AD_LOAD_FAIL, "广告sdk加载失败");
                }
            });
        } else {
            loadAdInner(task);
        }

    }

    private void loadAdInner(final AdTask task) {
        Log.d(TAG, "loadAdInner:" + task.adId);

        // The task is registered and given this proxy as callback before the request event and the
        // load, so any event it raises can already reach onFinishedAd and the vendor callback.
        adTaskMap.put(task.adId, task);
        task.callback = this; // 广告完成或者错误的回调（从队列里移除）
        task.properties.getListener().onRequestAd();

        // 加载
        NGASDKFactory.getNGASDK().loadAd(task.properties);
    }

    public void showAd(String adTaskId, int callbackId) {
        Log.d(TAG, "showAd, adId:" + adTaskId + ", map:" +  adTaskMap.toString());
        // An empty or unknown id is answered with status NOT_LOAD and AD_SHOW_FAIL without
        // touching any task.
        if (adTaskId == null || adTaskId.length() <= 0 || !adTaskMap.containsKey(adTaskId)) {
            // 拿不到广告或者错误，直接返回错误
            Log.d(TAG, "showAd, failed!");
            onAsyncCallbackError(callbackId, AdTask.AD_STATUS_NOT_LOAD, AdTask.AD_SHOW_FAIL, "显示错误");
            return;
        }
        AdTask task = adTaskMap.get(adTaskId);
        int status = task.getAdStatus();
        if (status != AdTask.AD_STATUS_READY) { // 广告未就绪， 无控制器
            onAsyncCallbackError(callbackId, status, AdTask.AD_SHOW_FAIL, "显示错误");
        } else {
            // AdTask.showAd checks READY again and also needs a stored controller.
            task.showAd(callbackId);
        }
    }

    public int getAdStatus(String adTaskId) {
        // Three outcomes: a null or empty id gives ERR, an id with no task gives NOT_LOAD, and
        // otherwise the task's own status is returned.
        if (null != adTaskId && adTaskId.length() > 0) {
            AdTask adTask = adTaskMap.get(adTaskId);
            if (adTask != null) {
                return adTask.getAdStatus();
            }
            return AdTask.AD_STATUS_NOT_LOAD;
        } else {
            return AdTask.AD_STATUS_ERR;
        }
    }

    ////////////////////////////////////////////////////////

    @Override
    public synchronized void onFinishedAd(String adId) {
        // Empty ids are ignored; removing an id that is not in the map has no effect.
        if (adId != null && adId.length() > 0) {
            adTaskMap.remove(adId);
        }
    }

    @Override
    public void onAsyncCallbackSucc(int callbackId, int status, JSONObject data) {
        // Success is encoded as error 0 with an empty message, which the vendor layer turns into
        // code 0.
        onAsyncCallback(callbackId, status, data, 0, "");
    }

    @Override
    public void onAsyncCallbackError(int callbackId, int status, int error, String msg) {
        onAsyncCallback(callbackId, status, null, error, msg);
    }

    @Override
    public void onAsyncCallback(int callbackId, int status, JSONObject data, int error, String msg) {
        // Until init sets vendorCallback, results are dropped without notice.
        if (vendorCallback != null) {
            vendorCallback.onAsyncCallback(callbackId, status, data, error, msg);
        }
    }
}
