package com.torbenix.fenvevio;

import android.content.Context;

import org.json.JSONObject;

/**
 * Holds the one Call in use: a JSCall when the game runs in JS ("js"), a LuaCall otherwise
 * ("lua"). Unisdk results and Lua adapter output reach the game through it.
 */
public class SDKCall {
    private static final SDKCall sInstance = new SDKCall();
    private Call mCall;

    private SDKCall() {
    }

    public static SDKCall getIntance() {
        return sInstance;
    }

    public void init(String type, Context ctx) {
        Call call = "js".equals(type) ? new JSCall() : new LuaCall();
        call.init(ctx);
        mCall = call;
    }

    public Call getSDKCall() {
        return mCall;
    }

    public void onUnisdkEvent(String channel, String type, JSONObject params, byte[] buf) {
        if (mCall != null) {
            mCall.onUnisdkEvent(channel, type, params, buf);
        }
    }

    public void onUnisdkAsyncCallback(String module, String channel, String callId, JSONObject params, byte[] buf) {
        if (mCall != null) {
            mCall.onUnisdkAsyncCallback(module, channel, callId, params, buf);
        }
    }

    public void onLuaAdapterOutput(String message) {
        if (mCall != null) {
            mCall.onLuaAdapterOutput(message);
        }
    }
}
