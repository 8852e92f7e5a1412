/*
 * Tip message record: the base record fields plus a description text serialized as desc, with
 * updateFrom overwriting both in place.
 */
package cn.dallevan.ftimpl.message.modules.tips;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.ftimpl.message.modules.MsgRecord;

public class TipsMsgEntity extends MsgRecord{

    @Expose
    @SerializedName("desc")
    public String desc;

    public TipsMsgEntity(MsgRecord record) {
        super(record);
    }

    public void updateFrom(TipsMsgEntity parsed) {
        copyFrom(parsed);
        desc = parsed.desc;
    }
}
