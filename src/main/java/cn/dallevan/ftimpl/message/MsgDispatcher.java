/*
 * Groups a batch of received messages by template category and gives each group to the handler
 * that MsgFacade returns for that category. It reports a receive stat for each message while
 * grouping.
 */
package cn.dallevan.ftimpl.message;

import android.util.SparseArray;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.message.model.MsgData;
import cn.dallevan.ftimpl.message.modules.BaseMsgHandler;

import java.util.ArrayList;
import java.util.List;

public class MsgDispatcher {

    private static final String TAG = "msg#MsgDispatcher";

    public void dispatch(List<MsgData> msgList) {


        // A null list is treated as size 0, so nothing is grouped and no handler is called.
        int size = msgList != null ? msgList.size() : 0;
        LogHelper.d(TAG, "dispatch msg size:" + size);


        // SparseArray keeps its keys sorted ascending, so the groups are handled in ascending
        // category order and each handler receives its whole group in one call.
        SparseArray<List<MsgData>> msgGroup = new SparseArray<>();
        for (int i = 0; i < size; i++) {
            MsgData msgItem = msgList.get(i);
            int categoryId = MsgFacade.getInstance().getTemplateCategory(msgItem.templateId);
            List<MsgData> list = msgGroup.get(categoryId);
            if (list == null) {
                list = new ArrayList<>();
                msgGroup.put(categoryId, list);
            }
            list.add(msgItem);

            MsgStat.statReceived(msgItem);
        }

        int length = msgGroup.size();
        int category = 0;

        for (int i = 0; i < length; i++) {
            category = msgGroup.keyAt(i);
            BaseMsgHandler handler = MsgFacade.getInstance().getHandler(category);

            // The handler is null when MsgFacade has not been started or no handler is registered
            // for the category. That group's messages are then only logged, not handled.
            if (handler != null) {
                LogHelper.d(TAG, "dispatch msg for templateCategoryId: " + category + ", handler class:" + handler.getClass());
                handler.handleMsg(msgGroup.get(category));
            } else {
                LogHelper.w(TAG, "dispatch msg for templateCategoryId: " + category + ", handler is null!");
            }
        }
    }
}
