package com.torbenix.fenvevio;

import com.torbenix.fenvevio.toast.ToastOpener;
import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONObject;

public class EjoyToast {
    private static final String TAG = "EjoyToast";

    /**
     * Runs on the UI thread (uiInvoke). "message" is the text; a missing or blank message closes
     * the toast that is showing. "option" is handed on as JSON text, e.g. {"modal":true}.
     */
    public static void open(JSONObject params, byte[] chunk) {
        String message = params.optString("message");
        JSONObject option = params.optJSONObject("option");
        String optionString = option != null ? option.toString() : "{}";
        try {
            ToastOpener.open(FenveVio.getInstance().getCtx(), message, optionString);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.w(TAG, "toast open failed, msg:" + ex.getMessage());
        }
    }
}
