/*
 * Bridges a web page's JSON messages with the SDK and the Lua side. Incoming text goes through
 * onJSMessage to dispatchMessage, which routes it by the "module" field: SDK calls are chosen by
 * "cmd", and a log cast has its own case. Anything else, including text that is not JSON or lacks
 * "module", is passed whole to the Lua callback. Outgoing events and async replies from the
 * LuaCall base class are wrapped in the same envelope of module, cmd and params and sent through
 * the handler set by setHandler.
 */
package com.torbenix.fenvevio;

import android.content.Context;
import android.util.Log;

import com.torbenix.unisdk.SDKProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class JSCall extends LuaCall {
    private static final String tag = "fenvevio JSCall";
    /**
     * Null until setHandler is called; while it is null, sendToJS drops outgoing messages.
     */
    JSHandler handler;

    public void setHandler(JSHandler _handler) {
        this.handler = _handler;
    }

    public void onJSMessage(String message) {
        Log.i(tag, "onReceive JSMessage: " + message);
        dispatchMessage(message);
    }

    /**
     * "async" needs "type" and "rpc_id" on the raw message, while "sync" and "cast" need "type";
     * any other cmd is itself used as the call name. A missing key throws and is caught here, so
     * the message is dropped after a stack trace.
     */
    private void dispatchUnisdkMessage(String cmd, String chl, JSONObject params, JSONObject rawMsg) {
        try {
            switch (cmd) {
                case "async":
                    unisdkAsyncCall(rawMsg.getString("type"), chl, rawMsg.getString("rpc_id"), params, rawMsg);
                    break;
                case "sync":
                    unisdkSyncCall(rawMsg.getString("type"), chl, params, rawMsg);
                    break;
                case "cast":
                    unisdkCast(rawMsg.getString("type"), chl, rawMsg, params);
                    break;
                default:
                    unisdkCall(cmd, chl, params, rawMsg);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchEjoyCast(String type, JSONObject params) {
        try {
            switch (type) {
                case "log":
                    // The log text is taken from params.msg and is empty when params or msg is
                    // absent.
                    Log.d("fenvevio", "[fenvevio js] log params: " + (params != null && params.has("msg") ? params.getString("msg") : ""));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatchEjoyMessage(String cmd, JSONObject params, JSONObject rawMsg) {
        try {
            switch (cmd) {
                case "cast":
                    dispatchEjoyCast(rawMsg.getString("type"), params);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatchLuaMessage(String rawMsg) {
        FenveVio.getInstance().onLuaCallback("NATIVE_CALL", 1, rawMsg, null/*chunk*/);
    }

    /**
     * Example: {"module":"unisdk","cmd":"async","type":"login","rpc_id":"7"} routes to
     * unisdkAsyncCall("login", "", "7", null, msgObj), since chl defaults to "" and params to
     * null. A missing "cmd" gives "" rather than throwing.
     */
    private void dispatchMessage(String rawMsg) {
        try {
            JSONObject msgObj = new JSONObject(rawMsg);
            String module = msgObj.getString("module");
            String cmd = msgObj.optString("cmd");
            switch (module) {
                case "unisdk": {
                    JSONObject params = msgObj.has("params") ? msgObj.getJSONObject("params") : null;
                    String chl = msgObj.has("chl") ? msgObj.getString("chl") : "";
                    dispatchUnisdkMessage(cmd, chl, params, msgObj);
                    break;
                }
                case "ejoy": {
                    JSONObject params = msgObj.has("params") ? msgObj.getJSONObject("params") : null;
                    dispatchEjoyMessage(cmd, params, msgObj);
                    break;
                }
                default:
                    dispatchLuaMessage(rawMsg);
            }
        } catch (JSONException e) {
            // This path is also reached when "module" is absent, since getString throws. Such text
            // goes to the Lua path just like unparsable text, and only null or empty text is
            // merely logged.
            if (rawMsg != null && rawMsg.length() > 0) {
                dispatchLuaMessage(rawMsg);
            } else {
                e.printStackTrace();
            }
        }
    }

    private void sendToJS(String msg) {
        Log.i(tag, "sendToJS: " + msg);
        if (handler != null)
            handler.sendToJS(msg);
    }

    @Override
    void init(Context ctx) {
        super.init(ctx);
    }

    /**
     * Builds pkg_info from the OS, the "tag" entry of the SDK config and the "value" field of the
     * Android-id device object. pkg_info is put into params last, so any JSON error skips the
     * whole addition.
     */
    private void addInitParams(JSONObject params) {
        try {
        	JSONObject pkgInfo = new JSONObject();

            String tag = (String) SDKProxy.getInstance().getConfig().get("tag");
            JSONObject udid = EjoySysinfo.getDeviceWithAndroidId(null, null);
            pkgInfo.put("os", "android");
            pkgInfo.put("tag", tag);
            pkgInfo.put("uuid", udid.getString("value"));

            params.put("pkg_info", pkgInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onUnisdkEvent(String chl, String type, JSONObject params, byte[] chunk) {
        super.onUnisdkEvent(chl, type, params, chunk);
        try {
            JSONObject rawMsg = new JSONObject();
            rawMsg.put("module", "unisdk");
            rawMsg.put("cmd", "event");
            rawMsg.put("chl", chl);
            // Only the "init" event is enriched, and it changes the caller's params object in
            // place before it is sent.
            switch (type) {
                case "init":
                    addInitParams(params);
                    break;
            }
            rawMsg.put("type", type);
            rawMsg.put("params", params);
            sendToJS(rawMsg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onUnisdkAsyncCallback(String module, String chl, String ayncRpcId, JSONObject data, byte[] chunk) {
        super.onUnisdkAsyncCallback(module, chl, ayncRpcId, data, chunk);
        try {
            JSONObject rawMsg = new JSONObject();
            rawMsg.put("module", "unisdk");
            rawMsg.put("cmd", "async");
            rawMsg.put("chl", chl);
            rawMsg.put("rpc_id", ayncRpcId);
            rawMsg.put("params", data);
            sendToJS(rawMsg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onEvent(String module, String type, JSONObject params, byte[] chunk) {
        super.onEvent(module, type, params, chunk);
        try {
            JSONObject rawMsg = new JSONObject();
            rawMsg.put("module", module);
            rawMsg.put("cmd", "event");
            rawMsg.put("type", type);
            // A null params becomes an empty object so the page always gets a "params" key;
            // onUnisdkEvent and onUnisdkAsyncCallback pass theirs through as given.
            rawMsg.put("params", null != params ? params : new JSONObject());
            sendToJS(rawMsg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onAsyncCallback(String module, String type, String ayncRpcId, JSONObject data, byte[] chunk) {
        super.onAsyncCallback(module, type, ayncRpcId, data, chunk);
        try {
            JSONObject rawMsg = new JSONObject();
            rawMsg.put("module", module);
            rawMsg.put("cmd", "async");
            rawMsg.put("rpc_id", ayncRpcId);
            rawMsg.put("params", null != data ? data : new JSONObject());
            sendToJS(rawMsg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject getPkgInfo() {
        JSONObject retValue = new JSONObject();
        return retValue;
    }

    /**
     * Output from the Lua adapter is forwarded to the page as is, without the envelope.
     */
    @Override
    void onLuaAdapterOutput(String rawOutput) {
        sendToJS(rawOutput);
    }
}
