/*
 * Fields shared by every message record and serialized by Gson, plus priority ordering and a
 * per-account, per-role cache key. Subclasses and MsgData build on it, and copyFrom carries these
 * fields between records.
 */
package cn.dallevan.ftimpl.message.modules;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.utils.pref.Prefs;

public class MsgRecord implements Comparable {

    /**
     * 消息id
     */
    @Expose
    @SerializedName("msgId")
    public String msgId = DEFAULT_MSG_ID;

    /**
     * 消息单元实体id
     */
    @Expose
    @SerializedName("msgEntityId")
    public String msgEntityId;

    /**
     * 角色信息，缓存时需要
     */
    @Expose
    @SerializedName("roleId")
    public String roleId;

    /**
     * 角色所在区服
     */
    @Expose
    @SerializedName("serverId")
    public String serverId;

    /**
     * 模版id
     */
    @Expose
    @SerializedName("templateId")
    public int templateId;

    /**
     * 消息展示延时
     */
    @Expose
    @SerializedName("displayDelayTime")
    public int displayDelayTime;

    /**
     * 消息展示时长
     */
    @Expose
    @SerializedName("displayTime")
    public int displayTime;

    /**
     * 优先级
     */
    @Expose
    @SerializedName("priority")
    public int priority;

    /**
     * 活动消息展示，开始时间，时间戳
     */
    @Expose
    @SerializedName("startTime")
    public long startTime;

    /**
     * 活动消息展示，结束时间，时间戳
     */
    @Expose
    @SerializedName("endTime")
    public long endTime;

    /**
     * Initial msgId until a parsed or copied value replaces it.
     */
    public static final String DEFAULT_MSG_ID = "default_msg_id";

    public MsgRecord() {
    }

    @Override
    public int compareTo(Object obj) {
        // Casts without a check, so comparing against a non-MsgRecord throws ClassCastException.
        return compareByPriority((MsgRecord) obj);
    }

    public MsgRecord(MsgRecord msgRecord) {
        copyFrom(msgRecord);
    }

    /**
     * Copies all ten fields declared here; fields declared in subclasses are not touched.
     */
    public <T extends MsgRecord> void copyFrom(T msgRecord) {
        this.msgId = msgRecord.msgId;
        this.msgEntityId = msgRecord.msgEntityId;
        this.templateId = msgRecord.templateId;
        this.startTime = msgRecord.startTime;
        this.endTime = msgRecord.endTime;
        this.displayDelayTime = msgRecord.displayDelayTime;
        this.displayTime = msgRecord.displayTime;
        this.priority = msgRecord.priority;
        this.roleId = msgRecord.roleId;
        this.serverId = msgRecord.serverId;
    }

    /**
     * Order is reversed so that sorting puts higher priority first: with this.priority 5 and
     * rec.priority 3 the result is -1, so this record sorts ahead.
     */
    public int compareByPriority(MsgRecord rec) {
        if (rec.priority > priority) {
            return 1;
        } else if (rec.priority < priority) {
            return -1;
        }
        return 0;
    }

    public String getCacheKey() {
        return buildCacheKey(roleId, serverId);
    }

    public static String buildCacheKey(String roleId, String serverId) {
        String accountId = Prefs.OF_VER.get("cn.dallevan.pref.account_id", "");
        // The account id comes from preferences, with an empty string as fallback; when both role
        // parts are empty, the key is the account id alone.
        if (TextUtils.isEmpty(serverId) && TextUtils.isEmpty(roleId)) {
            return accountId;
        } else {
            // A null part is concatenated as the text null, so server s1 with no role gives
            // accountId_s1_null.
            return accountId + "_" + serverId + "_" + roleId;
        }
    }
}
