/*
 * Numeric message categories, template ids and a default biz id. Each template id sits in a block
 * of 1000 above its category, and getCategory recovers the category by dropping the last three
 * digits.
 */
package cn.dallevan.ftimpl.message.modules;

import cn.dallevan.base.log.LogHelper;

public class MsgConstants {

    /**
     * 消息类型
     */
    public interface Category {
        /**
         * 红点提示
         */
        int CATEGORY_RED_DOT = 101000;

        /**
         * Tips提示
         */
        int CATEGORY_TIPS = 901000;

        /**
         * 客户端指令
         */
        int CATEGORY_COMMAND = 900000;

        /**
         * 弹窗
         */
        int CATEGORY_POPUP = 902000;
    }

    /**
     * Each id maps through getCategory to the Category constant that shares its leading digits.
     */
    public interface TemplateIds {
        /**
         * 红点提示模版id
         */
        int ID_RED_DOT_PROMPT = 101001;

        /**
         * 红点操作模版id
         */
        int ID_RED_DOT_OPERATION = 101002;

        /**
         * Tips显示提示模版id
         */
        int ID_TIPS = 901001;

        /**
         * 弹窗模版id
         */
        int ID_POPUP = 902001;

        /**
         * 指令模版id
         */
        int ID_COMMAND = 900001;
    }

    public interface BizId {
        /**
         * 客户端默认根节点bizId
         */
        String BIZ_ID_ROOT_DEFAULT = "act_root";
    }

    private static final String TAG = "msg#MsgConstants";

    public static int getCategory(int temptateId) {
        // Integer division truncates: 101002 / 1000 = 101, and times 1000 gives 101000, which is
        // CATEGORY_RED_DOT. Likewise, 902001 gives 902000, which is CATEGORY_POPUP.
        int category = temptateId / 1000 * 1000;
        LogHelper.d(TAG, "getCategoryWithTemplateId, templateId:" + temptateId + ", category:" + category);
        return category;
    }
}
