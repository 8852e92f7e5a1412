/*
 * Parses an AwardResult from the response JSON and counts the call as successful only when its
 * code equals SUCCESS_CODE; with any other code, the result and its message can still be read.
 */
package cn.dallevan.ftimpl.actwindow.protocol;

import com.google.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.actwindow.bean.AwardResult;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class AwardResponse extends BaseResponse {
    public static int SUCCESS_CODE = 2000000;

    private AwardResult result;

    @Override
    protected boolean parseJson(JsonObject json) {
        this.result = GsonUtil.gson().fromJson(json, AwardResult.class);
        return this.result.resultCode == SUCCESS_CODE;
    }

    public AwardResult getResult() {
        return this.result;
    }

    /**
     * Reads from the parsed result, so parseJson must have run first.
     */
    public int getResultCode(){
        return this.result.resultCode;
    }

    public String getResultMessage(){
        return this.result.resultMessage;
    }
}
