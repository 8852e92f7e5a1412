package cn.dallevan.stat.response;

import com.google.gson.JsonObject;

import cn.dallevan.base.remote.RemoteResponse;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.GsonUtil;

/**
 * 日志上传的返回：只看服务端的状态。No body means the request did not get through (-1).
 */
public class LogUploadResponse implements RemoteResponse {
    private static final int SUCCESS_CODE = 2000000;

    private int code = -1;
    private int subCode;
    private String msg = "上传日志网络出错!";

    /**
     * Reads the reply's "state" block, {"code":..,"msg":..}.
     */
    @Override
    public void parseBody(byte[] body, EncryptSpec encryptSpec, String url) {
        JsonObject json = GsonUtil.toJsonObject(body);
        if (json == null || !json.has("state")) {
            return;
        }
        GsonUtil.QuietJson state = new GsonUtil.QuietJson(json.getAsJsonObject("state"));
        code = state.getAsInt("code", code);
        subCode = state.getAsInt("subCode", 0);
        msg = state.getAsString("msg", msg);
    }

    @Override
    public int stateCode() {
        return code;
    }

    @Override
    public int subCode() {
        return subCode;
    }

    @Override
    public String desc() {
        return msg;
    }

    @Override
    public String message() {
        return msg;
    }

    @Override
    public String composeMsg() {
        return "(" + code + ")" + msg;
    }

    @Override
    public boolean success() {
        return code == SUCCESS_CODE;
    }
}
