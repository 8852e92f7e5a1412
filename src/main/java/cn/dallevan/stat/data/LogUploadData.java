/*
 * Body of a log upload. Only the @Expose fields reach the JSON, under their serialized names.
 */
package cn.dallevan.stat.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 上传日志的数据结构
 */
public class LogUploadData {
    /**
     * 1: lines of key=value` fields
     */
    @Expose
    @SerializedName("dataType")
    public int dataType;

    /**
     * 1: gzip, then Base64
     */
    @Expose
    @SerializedName("encoding")
    public int encoding;

    /**
     * The payload, in the form dataType and encoding name.
     */
    @Expose
    @SerializedName("content")
    public String content;
}
