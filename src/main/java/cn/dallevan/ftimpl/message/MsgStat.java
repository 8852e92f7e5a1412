/*
 * Static helpers that report message-module stats through LogHelper's stat builder, using message
 * id and template id, or popup message id, as extras. The received and handled reports also call
 * fillServerEx to add the server-side fields of the message. The popup display and close reports
 * send a base event and, for certain outcomes, a second error event.
 */
package cn.dallevan.ftimpl.message;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.message.model.MsgData;
import cn.dallevan.ftimpl.message.modules.MsgRecord;
import cn.dallevan.ftimpl.message.modules.popup.PopupMsgEntity;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotMsg;

public class MsgStat {
    private static final String TAG = "msg#MsgStat";
    private static final String MSG_ID_KEY = "msgId";
    private static final String TEMPLATE_ID_KEY = "templateId";
    private static final String BIZ_ID_KEY = "bizId";
    private static final String ERR_MSG_KEY = "errMsg";

    public static void statReceived(MsgData msgEntity) {
        // msgEntity is read directly here, so callers must pass a non-null entity. The null check
        // in fillServerEx only matters for statHandled.
        LogHelper.StatBuilder builder = LogHelper.stat(BizStat.MSG_RECEIVE_NEW).addExtra(MSG_ID_KEY, msgEntity.msgId)
                .addExtra(TEMPLATE_ID_KEY, String.valueOf(msgEntity.templateId));
        fillServerEx(builder, msgEntity);
        builder.markSuccess().reportStat();
    }

    /**
     * msgId and templateId are passed separately, so this still reports them when msgEntity is
     * null; only the server fields are missing in that case.
     */
    public static void statHandled(String msgId, int templateId, MsgRecord data, MsgData msgEntity) {
        LogHelper.StatBuilder builder = LogHelper.stat(BizStat.MSG_HANDLED).addExtra(MSG_ID_KEY, msgId).addExtra(TEMPLATE_ID_KEY, String.valueOf(templateId));
        // instanceof is false for null data, so no actBizId is added.
        if (data instanceof RedDotMsg) {
            builder.addExtra("actBizId", ((RedDotMsg) data).bizId);
        }
        fillServerEx(builder, msgEntity);
        builder.markSuccess().reportStat();
    }

    public static void statHandleError(MsgData msgEntity, String errMsg) {
        // An error report carries the error message but no server fields, and it is marked as
        // failed.
        LogHelper.stat(BizStat.MSG_HANDLED)
                .addExtra(MSG_ID_KEY, msgEntity.msgId)
                .addExtra(TEMPLATE_ID_KEY, String.valueOf(msgEntity.templateId))
                .addExtra(ERR_MSG_KEY, errMsg)
                .markFail()
                .reportStat();
    }

    public static void statPopupCount(int size) {
        LogHelper.stat(BizStat.MSG_ACT_POPUP_COUNT).addExtra("popupCount", String.valueOf(size)).markSuccess().reportStat();
    }

    public static void statPopupDisplay(PopupMsgEntity msgEntity, boolean success) {
        // The display event is marked success whatever the outcome, and the outcome goes in the
        // webState extra. A failed display also reports a separate SHOW_ERR event.
        LogHelper.stat(BizStat.MSG_ACT_POPUP_DISPLAY).addExtra("webState", String.valueOf(success)).addExtra(MSG_ID_KEY, msgEntity.msgId).markSuccess().reportStat();
        if (!success) {
            LogHelper.stat(BizStat.MSG_ACT_POPUP_SHOW_ERR).addExtra(MSG_ID_KEY, msgEntity.msgId).markSuccess().reportStat();
        }
    }

    public static void statPopupRefresh(PopupMsgEntity msgEntity) {
        LogHelper.stat(BizStat.MSG_ACT_POPUP_CLICK_REFRESH).addExtra(MSG_ID_KEY, msgEntity.msgId).markSuccess().reportStat();
    }

    public static void statPopupClose(PopupMsgEntity msgEntity, int closeBy) {
        // closeBy is reported under the webState key. A value of 0 also reports ERR_CLICK_CLOSE.
        LogHelper.stat(BizStat.MSG_ACT_POPUP_CLOSE_BY_USER).addExtra("webState", String.valueOf(closeBy)).addExtra(MSG_ID_KEY, msgEntity.msgId).markSuccess().reportStat();
        if (closeBy == 0) {
            LogHelper.stat(BizStat.MSG_ACT_POPUP_ERR_CLICK_CLOSE).addExtra(MSG_ID_KEY, msgEntity.msgId).markSuccess().reportStat();
        }
    }


    /**
     * Only adds extras to the given builder; the caller still marks and reports the stat.
     */
    private static void fillServerEx(LogHelper.StatBuilder builder, MsgData msgEntity) {
        // A null entity leaves the builder without server fields, and the stat is still reported.
        // When msgEntity is present but serverEx is null, only msgEntityId is added.
        if (msgEntity == null) {
            LogHelper.w(TAG, "statServerEx err! msgEntity is null");
            return;
        }
        if (msgEntity.serverEx == null) {
            LogHelper.w(TAG, "statServerEx err! serverEx is null");
            builder.addExtra("msgEntityId", msgEntity.msgEntityId);
            return;
        }
        // With serverEx present, six fields are added. Only showType is converted to a string; the
        // others are passed unchanged.
        builder.addExtra("caller", msgEntity.serverEx.caller)
                .addExtra("showType", String.valueOf(msgEntity.serverEx.showType))
                .addExtra("sourceType", msgEntity.serverEx.sourceType)
                .addExtra("sourceId", msgEntity.serverEx.sourceId)
                .addExtra("msgEntityId", msgEntity.msgEntityId)
                .addExtra("template", msgEntity.serverEx.template);
    }
}
