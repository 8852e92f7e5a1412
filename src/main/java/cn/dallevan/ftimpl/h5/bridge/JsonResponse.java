/*
 * Holds the reply sent back for an H5 bridge call: a status code, a message and a data object,
 * which toString turns into JSON shaped as {"error":{"code":..,"message":..},"data":{...}}. A new
 * instance starts as success (200, "success") with an empty data object, so handlers only need to
 * change fields on failure or when they have data to return.
 */
package cn.dallevan.ftimpl.h5.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {

    public static final int CODE_SUCCESS = 200;

    public static final int CODE_FAIL = -1;

    public static final String MESSAGE_SUCCESS = "success";

    public static final String MESSAGE_FAIL = "fail";

    private int code = CODE_SUCCESS;
    private String message = MESSAGE_SUCCESS;
    private JSONObject data = new JSONObject();

    public JsonResponse() {

    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        JSONObject errorObj = new JSONObject();
        try {
            errorObj.put("code", code);
            errorObj.put("message", message);
            jsonObject.put("error", errorObj);
            // If setData(null) was called, org.json's put with a null value removes the key, so
            // the output then has no data field.
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
