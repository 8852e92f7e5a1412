package cn.dallevan.stat.data;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;

public class StatLogEntry {

    @Expose
    @SerializedName("contentType")
    public int contentType;
    @Expose
    @SerializedName("logType")
    public int logType;
    @Expose
    @SerializedName("content")
    public String content;

}
