/*
 * Popup message record: the base record fields plus a page URL and a flag, serialized as noneExit,
 * that stops the user from closing the window.
 */
package cn.dallevan.ftimpl.message.modules.popup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.ftimpl.message.modules.MsgRecord;

public class PopupMsgEntity extends MsgRecord {

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("noneExit")
    public boolean closeDisabled;


    public PopupMsgEntity(MsgRecord record) {
        super(record);
    }

    /**
     * Overwrites this instance in place, base fields first, so anyone holding this object sees the
     * newer values.
     */
    public void updateFrom(PopupMsgEntity parsed) {
        copyFrom(parsed);
        url = parsed.url;
        closeDisabled = parsed.closeDisabled;
    }

}
