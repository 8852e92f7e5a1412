/*
 * Holds tip messages only in memory, in a list that is locked for adds and removals, with no
 * storage of its own.
 */
package cn.dallevan.ftimpl.message.modules.tips;

import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.message.modules.FTMsgModel;
import cn.dallevan.ftimpl.message.modules.MsgRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示消息
 */
public class TipsMsgModel extends FTMsgModel {

    private static final String TAG= "msg#TipsMsgModel";
    private List<TipsMsgEntity> items = new ArrayList<TipsMsgEntity>(4);

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 添加消息
     */
    @Override
    protected void saveMessage(MsgRecord record) {
        addItem((TipsMsgEntity)record);
    }

    @Override
    public void removeMessage(MsgRecord record) {
        removeItem((TipsMsgEntity)record);
    }

    @Override
    protected MsgRecord parseMessage(GsonUtil.QuietJson jo, MsgRecord record) {
        return newEntity(jo, record);
    }

    public void removeItem(TipsMsgEntity iamData){
        if(iamData != null) {
            synchronized (items) {
                // Removal matches by the entity's equals; a null argument is ignored.
                items.remove(iamData);
            }
        }
    }

    @Override
    public void loadData(int filterType, GetDataCallback callback) {
        if(callback != null){
            // Hands back the live list itself, not a copy, so the caller sees later adds and
            // removes.
            callback.onGetDataComplete(items);
        }
    }

    protected TipsMsgEntity newEntity(GsonUtil.QuietJson jo, MsgRecord record) {
        TipsMsgEntity parsed = new TipsMsgEntity(record);
        // desc defaults to an empty string when absent.
        parsed.desc = jo.getAsString("desc", "");
        return parsed;
    }

    protected void addItem(TipsMsgEntity r){
        synchronized (items) {
            // There is no duplicate check, so the same msgEntityId added twice is kept twice,
            // unlike the update in place of the popup model.
            items.add(r);
        }
    }
}
