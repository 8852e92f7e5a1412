/*
 * Message-center settings that Gson reads under the msgConfig config name. Each field keeps its
 * initializer when its key is absent, so the defaults are red dot off, a 60-second check period,
 * null biz ids and no dot count.
 */
package cn.dallevan.ftimpl.message.model.impl;

import cn.dallevan.base.config.ConfigObj;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *
 * 消息中心配置
 */
@ConfigObj("msgConfig")
public class MsgConfig {

    /**
     * 是否开启红点
     */
    @Expose
    @SerializedName("reddotOpen")
    boolean reddotOpen = false;

    /**
     * check频率，单位秒
     */
    @Expose
    @SerializedName("checkPeriod")
    int checkPeriod = 60;

    @Expose
    @SerializedName("mallBizId")
    String mallBizId = DEFAULT_BIZ_ID;

    @Expose
    @SerializedName("mailBoxBizId")
    String mailBoxBizId = DEFAULT_BIZ_ID;

    /**
     * 是否显示红点数量
     */
    @Expose
    @SerializedName("displayDotNum")
    boolean displayDotNum = false;

    /**
     * Static, so it is set before any instance initializer reads it; its value is null.
     */
    public static final String DEFAULT_BIZ_ID = null;

    public boolean isReddotOpen() {
        return reddotOpen;
    }

    /**
     * Value is in seconds; MsgPuller multiplies it by 1000, so the default of 60 gives a 60000 ms
     * interval.
     */
    public int getCheckPeriod() {
        return checkPeriod;
    }

    public String getMallBizId() {
        return mallBizId;
    }

    public String getMailBoxBizId() {
        return mailBoxBizId;
    }

    public boolean isDisplayDotNum() {
        return displayDotNum;
    }
}
