/*
 * Connects calls coming from the Lua side to the Java SDKs, and subclasses must supply init, the
 * event handlers and both async callbacks. Every overload without a byte buffer forwards to its
 * buffer-taking twin with null. unisdkCall turns a method name into a FenveVio call, and the
 * async, sync and cast unisdk variants serialize unisdkParams to a JSON string for SDKProxy, so
 * unisdkParams must not be null there.
 */
package com.torbenix.fenvevio;

import android.content.Context;

import com.torbenix.unisdk.SDKProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between Lua and the Java SDKs. The plain call, asyncCall, syncCall and cast do nothing by
 * default (syncCall returns ""), while the unisdk variants forward to FenveVio or SDKProxy.
 */
public abstract class Call {
    abstract void init(Context ctx);
    void onLuaAdapterOutput(String message){}
    abstract void onEvent(String sdk, String eventName, JSONObject params, byte[] buf);


    abstract void onUnisdkEvent(String sdk, String eventName, JSONObject params, byte[] buf);

     // unisdk-lua call to java-sdk
    void call(String method, String sdk, JSONObject unisdkParams, JSONObject params){
        // The four-argument form only adds a null buffer; overriding the five-argument form is
        // enough to change both.
        call(method, sdk, unisdkParams, params, null);
    }
    void call(String method, String sdk, JSONObject unisdkParams, JSONObject params, byte[] buf){}
     void unisdkCall(String method, String sdk_name, JSONObject unisdkParams, JSONObject params) {
         unisdkCall(method, sdk_name, unisdkParams, params, null);
     }
     void unisdkCall(String method, String sdk_name, JSONObject unisdkParams, JSONObject params, byte[] buf) {
         // Any name outside the six cases keeps -1, so the second switch matches nothing and the
         // call is silently ignored.
         int methodNo = -1;
         try {
             // A null method makes the string switch throw NullPointerException, which the
             // JSONException catch below does not handle.
             switch (method) {
                 case "init":
                     methodNo = 0;
                     break;
                 case "login":
                     methodNo = 1;
                     break;
                 case "pay":
                     methodNo = 2;
                     break;
                 case "logout":
                     methodNo = 3;
                     break;
                 case "exit":
                     methodNo = 4;
                     break;
                 case "set_player_info":
                     methodNo = 5;
                     break;
             }

             switch (methodNo) {
                 case 0:
                     FenveVio.getInstance().initUnisdk();
                     break;
                 case 1:
                     FenveVio.getInstance().login(sdk_name, unisdkParams);
                     break;
                 case 2:
                     // getString throws JSONException when "orderid" is absent, and the pay call
                     // is then skipped.
                     String orderid = unisdkParams.getString("orderid");
                     FenveVio.getInstance().pay(sdk_name, orderid, unisdkParams);
                     break;

                 case 3:
                     FenveVio.getInstance().logout(sdk_name);
                     break;

                 case 4:
                     FenveVio.getInstance().exit(sdk_name);
                     break;
                 case 5:
                     // "type" is read from params, while the player info itself is taken from
                     // unisdkParams.
                     String type = params.getString("type");
                     FenveVio.getInstance().setPlayerInfo(sdk_name, type, unisdkParams);
                     break;

             }


         } catch (JSONException e) {
             // A missing key in either JSON object only prints a stack trace; no error reaches the
             // caller.
             e.printStackTrace();
         }
     }

    void asyncCall(String method, String sdk, String callId, JSONObject params, JSONObject buf){
        // Arguments land by position: params becomes unisdkParams, the JSONObject buf becomes
        // params, and the byte buffer is null.
        asyncCall(method, sdk, callId, params, buf, null);
    }
    void asyncCall(String method, String sdk, String callId, JSONObject unisdkParams, JSONObject params, byte[] buf){ }
     void unisdkAsyncCall(String method, String sdk, String callId, JSONObject unisdkParams, JSONObject params) {
         unisdkAsyncCall(method, sdk, callId, unisdkParams, params, null);
     }
     void unisdkAsyncCall(String method, String sdk, String callId, JSONObject unisdkParams, JSONObject params, byte[] buf) {
         // callId must hold a decimal integer, since Integer.valueOf throws NumberFormatException
         // otherwise, e.g. "12" works but "a1" does not.
         SDKProxy.getInstance().jsonAsyncCall(sdk, method, Integer.valueOf(callId), unisdkParams.toString(), buf);
     }
     abstract void onAsyncCallback(String sdk, String method, String callId, JSONObject unisdkParams, byte[] buf);
     abstract void onUnisdkAsyncCallback(String sdk, String method, String callId, JSONObject unisdkParams, byte[] buf);


     /**
      * Arguments shift the same way as in asyncCall: params becomes unisdkParams and buf becomes
      * params.
      */
     String syncCall(String method, String sdk, JSONObject params, JSONObject buf){ return syncCall(method, sdk, params, buf, null);}
     String syncCall(String method, String sdk, JSONObject unisdkParams, JSONObject params, byte[] buf){ return "";}
     String unisdkSyncCall(String method, String sdk, JSONObject unisdkParams, JSONObject params) {
         return unisdkSyncCall(method, sdk, unisdkParams, params, null);
     }
     String unisdkSyncCall(String method, String sdk, JSONObject unisdkParams, JSONObject params, byte[] buf) {
         // Returns the proxy's string result unchanged; params is not forwarded, only unisdkParams
         // and buf are.
         return SDKProxy.getInstance().jsonSyncCall(sdk, method, unisdkParams.toString(), buf);
     }


     void cast(String method, String sdk, JSONObject params, JSONObject buf){
         // params stays params and the JSONObject buf becomes unisdkParams, and only unisdkParams
         // is sent by unisdkCast.
         cast(method, sdk, params, buf, null);
     }
     void cast(String method, String sdk, JSONObject params, JSONObject unisdkParams, byte[] buf){}
     void unisdkCast(String method, String sdk, JSONObject params, JSONObject unisdkParams) {
         unisdkCast(method, sdk, params, unisdkParams, null);
     }
     void unisdkCast(String method, String sdk, JSONObject params, JSONObject unisdkParams, byte[] buf) {
         SDKProxy.getInstance().jsonCast(sdk, method, unisdkParams.toString(), buf);
     }

}
