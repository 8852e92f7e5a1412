/*
 * Exposes ad loading, showing and status queries to script callers through the framework's JSON
 * call interface, on top of the NGAdProxy singleton. vendorInit keeps the delegate and registers
 * this object as the proxy's result callback. ADS_LOAD and ADS_SHOW arrive through jsonAsyncCall
 * and are answered later, while ADS_STATUS is answered directly by jsonSyncCall. Every
 * asynchronous answer, including the immediate ones from loadAd, passes through onAsyncCallback,
 * which wraps it as a code/body JSON string and hands it to the delegate with the callback id.
 */
package com.torbenix.unisdk.ralvidor;

import android.app.Activity;

import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For adding a vendor sdk, you have to implementation the class.
 */
public class VendorSDK extends SDKProxyBase implements ProxyCallback {
    ///////////////////////////////////////////////////////////////////////
    private static final String vendor_name = "RALVIDOR";

    ///////////////////////////////////////////////////////////////////////
    private static final String TAG = vendor_name;

    ///////////////////////////////////////////////////////////////////////
    // interface API
    private static final String TYPE_LOAD_AD = "ADS_LOAD";
    private static final String TYPE_SHOW_AD = "ADS_SHOW";
    private static final String TYPE_GET_AD_STATUS = "ADS_STATUS";

    // invalid status
    private static final int AD_STATUS_ERR = -1;

    // status codes
    private static final int AD_STATUS_SHOWN = 1;
    private static final int AD_STATUS_CLICKED = 2;
    private static final int AD_STATUS_COMPLETED = 3; // 完成
    private static final int AD_STATUS_CLOSED = 4;

    ///////////////////////////////////////////////////////////////////////
    private static String appId = "";

    ///////////////////////////////////////////////////////////////////////

    private SDKDelegate mDelegate;

    @Override
    protected void vendorInit(Activity activity, JSONObject vendorConfig, InitListener listener, SDKDelegate dg) {
        // Kept for onAsyncCallback; results can be delivered only after this assignment.
        mDelegate = dg;

        NGAdProxy.getInstance().init(activity, this);
        // Reported as success without waiting for the ad SDK init, which the proxy retries on the
        // first load if it has not succeeded.
        onVendorInitSuccess();
    }

    @Override
    public void jsonAsyncCall(String type, int callbackId, String param, byte[] cast) {
        // With no current activity the request is dropped and no result is ever sent for
        // callbackId.
        Activity activity = getActivity();
        if (activity != null) {
            try {
                // Malformed param throws here and is only printed, so it gets no reply either;
                // unknown types fall to default without a reply.
                JSONObject json = new JSONObject(param);

                switch (type) {
                    case TYPE_LOAD_AD:
                        loadAd(activity, callbackId, json);
                        break;
                    case TYPE_SHOW_AD:
                        showAd(activity, callbackId, json);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String jsonSyncCall(String type, String param, byte[] cast) {
        switch (type) {
            case TYPE_GET_AD_STATUS:
                try {
                    // Returns the status object as a JSON string; bad JSON or any other type
                    // returns null.
                    return getAdStatus(new JSONObject(param)).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return null;
    }

    /*******************************************************************************************/

    // 拼接json结果，通过mDelegate返回
    @Override
    public void onAsyncCallback(int callbackId, int status, JSONObject data, int errCode, String errMsg) {
        JSONObject root = new JSONObject(); // 回调结构为{code:xx, body:{...}}

        // Any non-zero errCode counts as failure, whatever the status. Example: a show on an
        // unknown id arrives as status 10002 with error 10201 and becomes
        // {"code":-1,"body":{"err_code":10201,"err_msg":...}}, dropping the status, while a
        // success with status 10103 becomes {"code":0,"body":{"status":10103}}, plus data when
        // present.
        boolean success = (errCode == 0); // 0 成功，失败为其他非0
        try {
            JSONObject error = null;
            if (!success) {
                error = new JSONObject();
                error.put("err_code", errCode);
                error.put("err_msg", errMsg);
            }
            JSONObject body = new JSONObject();
            body.put("status", status);
            if (data != null) {
                body.put("data", data);
            }
            root.put("code", success ? 0 : -1);
            root.put("body", success ? body : error);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = root.toString();
        // Delivered together with this SDK's name and the original callback id.
        mDelegate.onAsyncCallResult(getSDKName(), callbackId, body, null);
    }

    // ad
    public void loadAd(Activity activity, int id, JSONObject json) {
        String adTaskId = json.optString("id");
        // The current status decides the action: only NOT_LOAD starts a new load, and its reply
        // comes later from AdTask events rather than from here.
        int status = NGAdProxy.getInstance().getAdStatus(adTaskId);

        // Statuses without a case here reach default and are reported as AD_ERR_UNKNOWN. Examples
        // are SHOWING and FINISHED before close.
        switch (status) {
            case AdTask.AD_STATUS_ERR:
                // The proxy returns ERR only for a null or empty id, so it is reported as a
                // parameter error with code -99.
                onAsyncCallback(id, AdTask.AD_LOAD_FAIL, null, AdTask.AD_ERR_PARAMS, "参数错误");
                break;
            case AdTask.AD_STATUS_NOT_LOAD: // 未加载,或者执行结束后
                {
                    AdTask task = new AdTask(activity, json, id);
                    NGAdProxy.getInstance().loadAd(task);
                }
                break;
            case AdTask.AD_STATUS_LOADING: // 正在加载
                // Passes error 0, so a load request made while loading is answered as a success
                // with status AD_LOAD_LOADING.
                onAsyncCallback(id, AdTask.AD_LOAD_LOADING, null, 0, "正在加载");
                break;
            case AdTask.AD_STATUS_READY: // 已加载
                // An ad that is already loaded is answered at once with AD_LOAD_SUCC and is not
                // reloaded.
                onAsyncCallback(id, AdTask.AD_LOAD_SUCC, null, 0, "加载成功");
                break;
            default:
                onAsyncCallback(id, status, null, AdTask.AD_ERR_UNKNOWN, "未知错误");
                break;
        }
    }

    public void showAd(Activity activity, int id, JSONObject json) {
        String adTaskId = json.optString("id");
        // All checks and failure replies for show happen in the proxy and the task.
        NGAdProxy.getInstance().showAd(adTaskId, id);
    }

    public JSONObject getAdStatus(JSONObject json) {
        String adTaskId = json.optString("id");
        int status = NGAdProxy.getInstance().getAdStatus(adTaskId);

        String statusDesc = "状态异常";
        // An empty id keeps the abnormal-state text; the proxy has already returned status ERR for
        // it.
        if (null == adTaskId || adTaskId.length() <= 0) {
            statusDesc = "状态异常";
        } else {
            switch (status) {
                case AdTask.AD_STATUS_NOT_LOAD:
                    statusDesc = "广告未加载";
                    break;
                case AdTask.AD_STATUS_LOADING:
                    statusDesc = "广告正在加载";
                    break;
                case AdTask.AD_STATUS_READY:
                    statusDesc = "广告已就绪";
                    break;
                case AdTask.AD_STATUS_SHOWING:
                    statusDesc = "广告正在显示";
                    break;
                case AdTask.AD_STATUS_FINISHED:
                    statusDesc = "此广告位广告已结束";
                    break;
                // Codes without a case, such as ERR for a non-empty id, are described as a missing
                // ad.
                default:
                    statusDesc = "广告不存在";
                    break;
            }
        }


        JSONObject data = new JSONObject();
        try {
            // The reply carries the raw status code, for example 10004 for READY, with its text
            // description under msg.
            data.put("code", status);
            data.put("msg", statusDesc);
        } catch (Exception e) {
        }
        return data;
    }

    @Override
    public String getSDKName() {
        return vendor_name;
    }

    @Override
    public String getSDKVersionName() {
        return "1.0.4.4";
    }

}
