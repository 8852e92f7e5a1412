/*
 * Front end for XDataStateMachine. Every public method wraps its arguments and posts one message
 * to the machine, and none of them does the work on the caller's thread. getInstance creates the
 * engine and starts the machine's thread on the first call. init and startService wrap their
 * objects in a map under the machine's keys. onUpdate and onUpdateConfig send the object bare, and
 * the lifecycle methods send no object. All four commit methods funnel into sendEvent, and
 * JSONObject params are first turned into plain maps and lists.
 */
package com.torbenix.unisdk.jf;

import android.os.Message;

import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.InitParam;

import com.torbenix.fenvevio.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * xdata代理: turns each call into a message for XDataStateMachine, which handles it on its own
 * thread once the SDK is initialised. Calls made before init are kept, not dropped.
 */
public class XDataEngine {

    private static final String TAG = "xdata#XDataEngine";

    /**
     * Created on first use, so the state machine starts with the first call.
     */
    private static XDataEngine sInstance;

    private XDataStateMachine mStateMachine;

    /**
     * The machine's thread is started here, so any message sent after construction is queued for
     * it.
     */
    private XDataEngine() {
        mStateMachine = new XDataStateMachine("XDataStateMachine");
        mStateMachine.start();
    }

    /**
     * Synchronized, so concurrent first calls still create a single engine and a single state
     * machine thread.
     */
    public static synchronized XDataEngine getInstance() {
        if (sInstance == null) {
            sInstance = new XDataEngine();
        }
        return sInstance;
    }

    /**
     * InitParam and AgaConfig travel together in one map, so the machine receives both in a single
     * message.
     */
    public void init(InitParam initParam, AgaConfig agaConfig) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(XDataStateMachine.KEY_EVENT_INIT_PARAM, initParam);
        map.put(XDataStateMachine.KEY_EVENT_INIT_CONFIG, agaConfig);
        send(XDataStateMachine.MSG_INIT, map);
    }

    public void startService(AgaConfig agaConfig) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(XDataStateMachine.KEY_EVENT_INIT_CONFIG, agaConfig);
        send(XDataStateMachine.MSG_START_SERVICE, map);
    }

    /**
     * Unlike init, the object is sent bare as msg.obj, so the machine must read this message type
     * differently.
     */
    public void onUpdate(InitParam initParam) {
        send(XDataStateMachine.MSG_ON_UPDATE, initParam);
    }

    public void onUpdateConfig(AgaConfig agaConfig) {
        send(XDataStateMachine.MSG_ON_UPDATE_CONFIG, agaConfig);
    }

    /**
     * Queued with the other logs and sent on the SDK's upload timer.
     */
    public void commitEvent(String event, JSONObject params) {
        // A null JSONObject gives null params through toMap.
        commitEvent(event, toMap(params));
    }

    /**
     * The caller's map itself is queued, not copied, so changes made before the machine thread
     * reads it will be seen there.
     */
    public void commitEvent(String event, Map<String, ? extends Object> params) {
        sendEvent(event, params, false);
    }

    /**
     * Sent to the server at once.
     */
    public void commitEventToServer(String event, JSONObject params) {
        commitEventToServer(event, toMap(params));
    }

    public void commitEventToServer(String event, Map<String, ? extends Object> params) {
        sendEvent(event, params, true);
    }

    public void onResume() {
        send(XDataStateMachine.MSG_ON_RESUME, null);
    }

    public void onPause() {
        send(XDataStateMachine.MSG_ON_PAUSE, null);
    }

    public void onDestroy() {
        send(XDataStateMachine.MSG_ON_DESTROY, null);
    }

    /**
     * KEY_ONLY_ONCE is always FALSE on this path. isUploadNow is the only difference between the
     * queued and the immediate commit.
     */
    private void sendEvent(String event, Map<String, ? extends Object> params, boolean isUploadNow) {
        LogUtil.i(TAG, "commitEvent:" + event + ", uploadNow:" + isUploadNow);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(XDataStateMachine.KEY_EVENT_MSG, event);
        map.put(XDataStateMachine.KEY_EVENT_PARAM, params);
        map.put(XDataStateMachine.KEY_ONLY_ONCE, Boolean.FALSE);
        map.put(XDataStateMachine.KEY_UPLOAD_NOW, isUploadNow);
        send(XDataStateMachine.MSG_COMMIT_EVENT, map);
    }

    /**
     * Messages are obtained from the machine's own pool and handled in the order they are sent.
     */
    private void send(int what, Object obj) {
        Message msg = mStateMachine.obtainMessage(what);
        msg.obj = obj;
        mStateMachine.sendMessage(msg);
    }

    /**
     * Nested objects become maps and arrays lists, so the SDK writes them as JSON; a null object
     * gives null.
     */
    private static Map<String, Object> toMap(JSONObject json) {
        // Lets commitEvent pass a null JSONObject through as null params without failing.
        if (json == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt is used so each value is read as it is and then converted by toValue, which
            // recurses into nested objects and arrays.
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    /**
     * Nested objects become maps and arrays become lists at any depth. For example,
     * {"a":null,"b":[1,{"c":2}]} becomes {a=null, b=[1, {c=2}]}.
     */
    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL is a sentinel object rather than null, so it is mapped to a real null.
        // Other values pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
