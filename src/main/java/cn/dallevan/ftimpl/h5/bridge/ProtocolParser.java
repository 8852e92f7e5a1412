package cn.dallevan.ftimpl.h5.bridge;

import cn.dallevan.base.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what a page passes to NativeApp.prompt: one request {"method","callbackId","params"} or a
 * JSON array of them. Text that is not such JSON gives no requests.
 */
public class ProtocolParser {
    private static final String TAG = "ProtocolParser";

    private final String protocol;
    private final List<BridgeRequest> requests = new ArrayList<BridgeRequest>();

    public ProtocolParser(String protocol) {
        this.protocol = protocol;
        try {
            String text = protocol == null ? "" : protocol.trim();
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    requests.add(new BridgeRequest(array.getJSONObject(i)));
                }
            } else {
                requests.add(new BridgeRequest(new JSONObject(text)));
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "not a bridge request: " + protocol);
        }
    }

    public List<BridgeRequest> getRequests() {
        return requests;
    }

    @Override
    public String toString() {
        return protocol;
    }

    /**
     * One call from the page: the bridge method, the id its answer goes back under, and its
     * params (an empty object when none).
     */
    public static class BridgeRequest {
        private final String methodName;
        private final int callbackId;
        private final JSONObject params;

        BridgeRequest(JSONObject json) {
            methodName = json.optString("method");
            callbackId = json.optInt("callbackId", -1);
            JSONObject p = json.optJSONObject("params");
            params = p == null ? new JSONObject() : p;
        }

        public String getMethodName() {
            return methodName;
        }

        public int getCallbackId() {
            return callbackId;
        }

        public JSONObject getParams() {
            return params;
        }

        /**
         * The same params, for handlers that read them as one object.
         */
        public JSONObject getJsonObject() {
            return params;
        }

        @Override
        public String toString() {
            return methodName + "#" + callbackId + " " + params;
        }
    }
}
