/*
 * Gson model of one message as delivered by the msg.check response. It adds the base64 content, a
 * display scene and a nested server extension block to the shared MsgRecord fields. FTMsgModel
 * decodes the content and passes it to a subclass parser, while MsgRecord's copy constructor
 * carries over only the inherited fields.
 */
package cn.dallevan.ftimpl.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.ftimpl.message.modules.MsgRecord;

/**
 * 服务端下发的消息实体
 */
public class MsgData extends MsgRecord {

    /**
     * 消息内容，base64编码
     */
    @Expose
    @SerializedName("content")
    public String content;

    /**
     * 消息显示场景
     *
     */
    @Expose
    @SerializedName("displayScene")
    public int displayScene;

    /**
     * 服务端下发的拓展字段
     */
    @Expose
    @SerializedName("serverEx")
    public ServerEx serverEx;

    /**
     * Nested object under the serverEx key; Gson leaves the field null when that key is absent.
     */
    public static class ServerEx {

        /**
         * 消息来源调用方
         */
        @Expose
        @SerializedName("caller")
        public String caller;

        /**
         * 消息展示形式
         */
        @Expose
        @SerializedName("showType")
        public int showType;

        /**
         * 消息来源类型
         */
        @Expose
        @SerializedName("sourceType")
        public String sourceType;

        /**
         * 消息来源Id
         */
        @Expose
        @SerializedName("sourceId")
        public String sourceId;

        /**
         * 消息模版信息
         */
        @Expose
        @SerializedName("template")
        public String template;

    }
}
