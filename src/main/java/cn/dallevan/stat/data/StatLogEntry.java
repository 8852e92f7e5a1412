/*
 * Gson data record with content type, log type and content text, each field marked @Expose and
 * given an explicit JSON name.
 */
package cn.dallevan.stat.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
