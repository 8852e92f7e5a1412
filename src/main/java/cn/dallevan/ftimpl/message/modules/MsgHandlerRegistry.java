/*
 * Maps message category ids to handlers, with a default handler for any category that is not
 * registered. initHandlers fills the table and calls init() on every handler, and it has to run
 * before getHandler is useful. destroy() tears down every handler.
 */
package cn.dallevan.ftimpl.message.modules;

import android.util.SparseArray;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.message.modules.cmd.CmdMsgHandler;
import cn.dallevan.ftimpl.message.modules.popup.PopupMsgHandler;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotHandler;
import cn.dallevan.ftimpl.message.modules.tips.TipsMsgHandler;

public class MsgHandlerRegistry {

    /**
     * Keyed by category id, with one handler instance per category.
     */
    private SparseArray<BaseMsgHandler> mMsgHandlers = new SparseArray<>();
    private BaseMsgHandler mDefaultMsgHandler = new DefaultMsgHandler();

    public void initHandlers() {
        //注册处理器
        mMsgHandlers.put(101000, new RedDotHandler());
        mMsgHandlers.put(901000, new TipsMsgHandler());
        mMsgHandlers.put(902000, new PopupMsgHandler());
        mMsgHandlers.put(900000, new CmdMsgHandler());

        //初始化
        for (int i = 0; i < mMsgHandlers.size(); i++) {
            mMsgHandlers.valueAt(i).init();
        }

        mDefaultMsgHandler.init();
    }

    /**
     * Unknown ids, and every id once destroy() has cleared the table, fall back to the default
     * handler.
     */
    public synchronized BaseMsgHandler getHandler(int messageCategory) {
        BaseMsgHandler handler = mMsgHandlers.get(messageCategory);
        if (handler != null) {
            return handler;
        }

        LogHelper.w("getHandlerByCategory return mDefaultMsgHandler, categoryId=" + messageCategory);
        return mDefaultMsgHandler;
    }

    public void destroy() {
        int size = mMsgHandlers.size();
        for (int i = 0; i < size; ++i) {
            mMsgHandlers.valueAt(i).destroy();
        }
        mMsgHandlers.clear();
        // The default handler is destroyed but still referenced, so getHandler keeps returning it.
        mDefaultMsgHandler.destroy();
    }
}
