/*
 * parseJson ignores the reply body and returns true, so no field is read from it.
 */
package cn.dallevan.stat.response;

import com.google.gson.JsonObject;

import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * 日志上传的返回：只看服务端的状态。
 */
public class LogUploadResponse extends BaseResponse {
    @Override
    protected boolean parseJson(JsonObject json) {
        return true;
    }
}
