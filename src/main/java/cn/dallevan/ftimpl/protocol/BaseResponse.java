/*
 * Turns a raw server reply into a status that callers can query, and hands the reply's data to a
 * subclass. parseBody unwraps the envelope, decrypts it with the spec the request kept, ungzips
 * when needed, swaps in the reply's state and calls parseJson. It then reports success or failure
 * to the remote stat. All accessors read the one State, which keeps its defaults until a reply is
 * read far enough.
 */
package cn.dallevan.ftimpl.protocol;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.remote.RemoteManager;
import cn.dallevan.base.remote.RemoteResponse;
import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.GZIP;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.crypto.RequestCipher;

/**
 * A reply from the platform server: an envelope {"c":1,"d":base64} whose d is the body
 * {"state":{"code","msg","subCode","desc"},"data":{...}}, encrypted with the request's key and iv
 * (and gzipped first when the request was). No reply at all is code -1; a reply that cannot be
 * read keeps code 2. Subclasses read data, on success or not, in parseJson.
 */
public abstract class BaseResponse implements RemoteResponse {
    private static final String TAG = "BaseResponse";
    private static final int SUCCESS_CODE = 2000000;

    /**
     * Starts at code 2 with a generic error message, so a reply that fails anywhere before its
     * state is read reports as a failure.
     */
    private State state = new State();

    private static class State {
        @Expose
        @SerializedName("code")
        private int code = 2;

        @Expose
        @SerializedName("msg")
        private String msg = "网络请求发生异常";

        @Expose
        @SerializedName("subCode")
        private int subCode;

        @Expose
        @SerializedName("desc")
        private String desc;
    }

    private static class Envelope {
        @Expose
        @SerializedName("c")
        private int status = -1;

        @Expose
        @SerializedName("d")
        private String data;
    }

    @Override
    public void parseBody(byte[] body, EncryptSpec encryptSpec, String url) {
        if (body == null || body.length == 0) {
            state.code = -1;
            state.msg = "网络连接发生错误";
        } else {
            try {
                // Any exception, such as bad JSON, a decode error or one thrown by parseJson, is
                // logged, and the state stays as it was at that point.
                read(body, encryptSpec);
            } catch (Exception e) {
                LogHelper.w(TAG, "reply not read: " + e.getMessage());
            }
        }
        // Without a body RemoteObject has already ended the request's stat.
        if (body != null) {
            // A non-null but empty body also lands here and reports failure with code -1.
            if (success()) {
                RemoteManager.getInstance().getStat().statEndSuccess(url);
            } else {
                RemoteManager.getInstance().getStat().statEndFailed(url, state.code, state.msg, state.subCode, state.desc);
            }
        }
    }

    private void read(byte[] body, EncryptSpec spec) throws Exception {
        Envelope envelope = GsonUtil.gson().fromJson(new String(body, "UTF-8"), Envelope.class);
        if (envelope == null || envelope.status != 1 || spec == null) {
            LogHelper.w(TAG, "request body encrypted with wrong key.");
            return;
        }
        byte[] plain = new RequestCipher().decrypt(Base64.decode(envelope.data, Base64.DEFAULT), spec);
        if (plain == null) {
            LogHelper.w(TAG, "decrypt body failed.");
            return;
        }
        // Decryption comes first: when the request was gzipped, the decrypted plaintext itself is
        // compressed.
        if (spec.getMode() == EncryptMode.GZ_RA) {
            plain = GZIP.uncompressToByte(plain);
        }
        JsonObject json = GsonUtil.toJsonObject(plain);
        State s = json == null ? null : GsonUtil.gson().fromJson(json.get("state"), State.class);
        if (s == null) {
            LogHelper.w(TAG, "Response body without state tag.");
            return;
        }
        // The state is taken before data is parsed, so success depends only on the state's code,
        // not on parseJson.
        state = s;

        JsonElement data = json.get("data");
        // A missing data field, or one that is not an object such as an array, reaches parseJson
        // as null.
        if (!parseJson(data != null && data.isJsonObject() ? data.getAsJsonObject() : null)) {
            LogHelper.w(TAG, "data not parsed: " + data);
        }
    }

    /**
     * Reads the reply's data, null when it has none; the result does not change the state.
     */
    protected abstract boolean parseJson(JsonObject json);

    @Override
    public int stateCode() {
        return state.code;
    }

    @Override
    public int subCode() {
        return state.subCode;
    }

    @Override
    public String desc() {
        return state.desc;
    }

    @Override
    public String message() {
        return state.msg;
    }

    @Override
    public String composeMsg() {
        // For the empty-body case this gives "(-1)" followed by the connection error message.
        return "(" + state.code + ")" + state.msg;
    }

    @Override
    public boolean success() {
        return state.code == SUCCESS_CODE;
    }
}
