package cn.melbenex.sdk.net;

import cn.melbenex.sdk.utils.GsonProvider;

import com.google.gson.JsonObject;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * Reads the collector's answer: {"state":{"code","msg"}}, code 2000000 being success as in every
 * XData reply. Any other code, a non-2xx status or an unreadable body is a failure.
 */
public class ResponseHandler {
    private static final int SUCCESS = 2000000;

    public interface ResponseCallback {
        void onSuccess(Object result);

        void onFailed(Object error);
    }

    public static void handle(Response response, ResponseCallback callback) throws IOException {
        ResponseBody body = response.body();
        String text = body == null ? "" : body.string();
        JsonObject reply = GsonProvider.toJsonObject(text);
        JsonObject state = reply != null && reply.get("state") != null && reply.get("state").isJsonObject()
                ? reply.getAsJsonObject("state") : null;
        if (response.isSuccessful() && state != null && state.has("code") && state.get("code").getAsInt() == SUCCESS) {
            callback.onSuccess(state);
        } else {
            callback.onFailed("HTTP " + response.code() + " " + text);
        }
    }
}
