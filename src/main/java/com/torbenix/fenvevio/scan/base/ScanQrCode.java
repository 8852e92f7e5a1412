/*
 * Bridges the Lua scan request to ScanQrCodeEngine through a single shared instance. scan copies
 * the request's JSON params into a map, starts the engine with it, and wraps the engine's success
 * or failure callback as a JSON reply for the Lua cbid through LuaCall.
 */
package com.torbenix.fenvevio.scan.base;

import android.app.Activity;

import com.torbenix.fenvevio.LuaCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the Lua QRCODE_SCAN call. The outcome answers cbid once:
 * {"succ":true,"data":"<decoded text>"} or {"succ":false,"code":<QRConstants.ERR_CODE>,"message":"..."}.
 */
public class ScanQrCode {
    private static final ScanQrCode instance = new ScanQrCode();

    private ScanQrCode() {
    }

    public static ScanQrCode getInstance() {
        return instance;
    }

    public void scan(Activity activity, final int cbid, JSONObject params) {
        // The copy is shallow: nested JSONObject and JSONArray values stay as they are, and JSON
        // null arrives as the JSONObject.NULL sentinel, because opt returns that instead of null.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, params.opt(key));
        }

        ScanQrCodeEngine.scanQrCode(activity, map, new OnScanCallback() {
            @Override
            public void onScanSuccess(String result) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("succ", true);
                    ret.put(QRConstants.Key.DATA, result);
                    LuaCall.onAsyncCallResponse(cbid, ret, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanFailed(int errCode, String errMsg) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("succ", false);
                    ret.put("code", errCode);
                    // With a null errMsg, put removes the key, so the reply then carries no
                    // "message" field.
                    ret.put("message", errMsg);
                    LuaCall.onAsyncCallResponse(cbid, ret, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The engine reports its outcome through one of these two methods, and each one sends one
     * reply to cbid.
     */
    public interface OnScanCallback {
        void onScanSuccess(String result);

        void onScanFailed(int errCode, String errMsg);
    }
}
