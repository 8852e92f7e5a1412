/*
 * Single entry point for the message module. It starts and stops message fetching, passes each
 * received batch to MsgDispatcher, and offers red-dot, scene and server-time helpers.
 * msgController acts as the started state: startReceiveMessage builds and initializes the handler
 * registry and subscribes to the fetcher, and destroy unsubscribes and clears it. Each red-dot
 * method checks msgController first and then casts the handler registered under category 101000 to
 * RedDotHandler, so those calls work only between start and destroy. Scene and server-time calls
 * do not depend on that state.
 */
package cn.dallevan.ftimpl.message;

import android.os.SystemClock;
import android.util.Log;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AsyncResult;
import cn.dallevan.ftimpl.actwindow.bean.ActWindowConfig;
import cn.dallevan.ftimpl.message.model.MsgData;
import cn.dallevan.ftimpl.message.model.MsgFetcher;
import cn.dallevan.ftimpl.message.model.impl.MsgConfig;
import cn.dallevan.ftimpl.message.modules.BaseMsgHandler;
import cn.dallevan.ftimpl.message.modules.MsgConstants;
import cn.dallevan.ftimpl.message.modules.MsgHandlerRegistry;
import cn.dallevan.ftimpl.message.modules.MsgSceneCtrl;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotHandler;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotNotifier;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotResult;

import java.util.List;

public class MsgFacade implements MsgFetcher.OnMsgReceiveListener {

    private static final String TAG = "msg#MsgFacade";

    /**
     * The instance is created eagerly when the class loads.
     */
    private static final MsgFacade INSTANCE = new MsgFacade();

    /**
     * This is null before startReceiveMessage succeeds and after destroy. Every handler lookup and
     * red-dot call tests it.
     */
    private MsgHandlerRegistry msgController;
    private MsgDispatcher dispatcher = new MsgDispatcher();
    private MsgFetcher fetcher = new MsgFetcher();
    private MsgSceneCtrl sceneCtrl = new MsgSceneCtrl();
    /**
     * Holds server time minus elapsedRealtime at the last sync; it stays 0 until syncServerTime is
     * called.
     */
    private long timeOffset;

    private MsgFacade() {

    }

    public static MsgFacade getInstance() {
        return INSTANCE;
    }

    public void startReceiveMessage() {

        // When red dots are turned off in config, nothing is started, and every later call that
        // depends on msgController returns early.
        if (!getMsgConfig().isReddotOpen()) {
            LogHelper.w(TAG, "startReceiveMessage msg is not open!");
            return;
        }
        // Repeated start calls neither rebuild the registry nor subscribe to the fetcher twice.
        if (msgController == null) {
            msgController = new MsgHandlerRegistry();
            msgController.initHandlers();
            LogHelper.d(TAG, "startReceiveMessage");
            fetcher.startReceive(this);
        }
    }

    public void requestNewMsg() {
        LogHelper.d(TAG, "requestImmediatelyForNewMsg, msg handler has init ? " + (msgController != null));
        if (msgController != null) {
            LogHelper.d(TAG, "requestImmediatelyForNewMsg now!");
            fetcher.requestNow();
        }
    }

    public void destroy() {
        LogHelper.d(TAG, "destroy");
        if (msgController != null) {
            // The fetcher is stopped before the handlers are torn down. Clearing msgController
            // lets a later startReceiveMessage initialize everything again.
            fetcher.stopReceive(this);
            msgController.destroy();
            msgController = null;
        }
    }

    @Override
    public void onReceiveNewMsg(List<MsgData> msgList) {
        Log.d(TAG, "onReceiveNewMsg:" + (msgList != null ? msgList.size() : 0));
        // The dispatcher calls back into getHandler and getTemplateCategory, so a batch arriving
        // after destroy finds no handlers.
        dispatcher.dispatch(msgList);
    }

    public BaseMsgHandler getHandler(int templateCategoryId) {
        return msgController != null ? msgController.getHandler(templateCategoryId) : null;
    }

    public int getTemplateCategory(int templateId) {
        return MsgConstants.getCategory(templateId);
    }


    public void updateOptRedDotState(String bizId, int count) {
        if (msgController == null) {
            LogHelper.w(TAG, "updateOptRedDotState failed for bizId:" + bizId + ", count:" + count + ", msgCtrl is null!");
            return;
        }
        // Precondition: the registry holds a RedDotHandler under category 101000. Every red-dot
        // method below relies on this same cast.
        RedDotHandler redHandler = (RedDotHandler) msgController.getHandler(101000);
        redHandler.updateCount(bizId, count);
    }


    public void consumePromptRedDotState(String bizId) {

        if (msgController == null) {
            LogHelper.w(TAG, "consumePromptRedDotState failed for bizId:" + bizId + ", msgCtrl is null!");
            return;
        }

        LogHelper.d(TAG, "consumePromptRedDotState bizId: " + bizId);
        RedDotHandler redHandler = (RedDotHandler) msgController.getHandler(101000);
        redHandler.markRedDot(bizId);
    }


    public void registerRedDotListener(RedDotNotifier.RedDotNumChangeListener listener) {
        if (msgController == null) {
            LogHelper.w(TAG, "registerForRedDotNumChanged failed, msgCtrl is null!");
            return;
        }

        LogHelper.d(TAG, "registerForRedDotNumChanged: " + listener);
        RedDotHandler redHandler = (RedDotHandler) msgController.getHandler(101000);
        redHandler.addListener(listener);
    }


    public void unregisterRedDotListener(RedDotNotifier.RedDotNumChangeListener listener) {
        if (msgController == null) {
            LogHelper.w(TAG, "unRegisterForRedDotNumChanged failed, msgCtrl is null!");
            return;
        }
        LogHelper.d(TAG, "unRegisterForRedDotNumChanged: " + listener);
        RedDotHandler redHandler = (RedDotHandler) msgController.getHandler(101000);
        redHandler.removeListener(listener);
    }


    public void getRedDotNumForChild(String bizId, AsyncResult<RedDotResult> callback) {

        if (msgController == null) {
            LogHelper.w(TAG, "getRedDotNumOnChildForAct failed,bizId:" + bizId + ", msgCtrl is null!");
            // Even when not started, the callback still receives RedDotResult.EMPTY, so callers
            // are not left waiting.
            callback.returnResult(RedDotResult.EMPTY);
            return;
        }

        LogHelper.d(TAG, "getRedDotNumOnChildForAct: " + bizId);
        RedDotHandler redHandler = (RedDotHandler) msgController.getHandler(101000);
        redHandler.queryRedDotForBiz(bizId, callback);
    }


    public void getRedDotNumForEntrance(AsyncResult<RedDotResult> callback) {
        if (msgController == null) {
            LogHelper.w(TAG, "getRedDotNumForActEntrance failed, msgCtrl is null!");
            callback.returnResult(RedDotResult.EMPTY);
            return;
        }
        LogHelper.d(TAG, "getRedDotNumForActEntrance");
        RedDotHandler redHandler = (RedDotHandler) msgController.getHandler(101000);
        redHandler.queryRedDot(callback);

    }


    public boolean hasRedDotForEntrance() {
        if (msgController == null) {
            LogHelper.w(TAG, "hasRedDotStateForEntrance failed, msgCtrl is null!");
            // When not started this returns false, the same as having no unread red dot.
            return false;
        }
        RedDotHandler redHandler = (RedDotHandler) msgController.getHandler(101000);
        return redHandler.hasUnread();
    }


    public boolean hasRedDotForTab(String tabId) {
        if (msgController == null) {
            LogHelper.w(TAG, "hasRedDotStateForEntrance failed, msgCtrl is null!");
            return false;
        }


        // Tab "mall" maps to the mall biz id and tab "mail" maps to the mailbox biz id. Any other
        // tab passes a null bizID to getRedDotForBiz.
        String bizID = null;
        MsgConfig msgConfig = MsgFacade.getInstance().getMsgConfig();
        if ("mall".equals(tabId)) {
            bizID = msgConfig.getMallBizId();
        } else if ("mail".equals(tabId)) {
            bizID = msgConfig.getMailBoxBizId();
        }

        RedDotResult result = ((RedDotHandler) msgController.getHandler(101000)).getRedDotForBiz(bizID);

        // True only when the total count is greater than 0.
        return result.totalCount > 0;
    }


    public void notifyActWindowChanged(ActWindowConfig actWindowConfig) {
        if (msgController == null) {
            LogHelper.w(TAG, "notifyActWindowDataChanged failed, msgCtrl is null!");
            return;
        }
        LogHelper.d(TAG, "notifyActWindowDataChanged");
        RedDotHandler redHandler = (RedDotHandler) msgController.getHandler(101000);
        redHandler.onActWindowUpdated(actWindowConfig);
    }


    public void setScene(int scene) {
        sceneCtrl.setScene(scene);
    }


    public int getScene() {
        return sceneCtrl.getScene();
    }


    public void addSceneListener(MsgSceneCtrl.OnSceneChangeListener listener) {
        this.sceneCtrl.addListener(listener);
    }

    public void removeSceneListener(MsgSceneCtrl.OnSceneChangeListener listener) {
        this.sceneCtrl.removeListener(listener);
    }


    public void syncServerTime(long servTime) {
        // For example, servTime 1,000,000 at elapsedRealtime 50,000 gives an offset of 950,000.
        // Sixty thousand ms of uptime later, getServerTime returns 950,000 + 110,000 = 1,060,000.
        // elapsedRealtime is used because it is not moved by changes to the device clock.
        this.timeOffset = servTime - SystemClock.elapsedRealtime();
    }

    public long getServerTime() {
        // An offset of 0 or less, which includes never synced, falls back to the device wall
        // clock.
        return timeOffset <= 0 ? System.currentTimeMillis() : (timeOffset + SystemClock.elapsedRealtime());
    }

    /**
     * 获取消息公共配置
     */
    public MsgConfig getMsgConfig() {
        // The config object is fetched from SystemConfig on every call, so each check sees the
        // current config.
        return SystemConfig.getInstance().getConfigObject(MsgConfig.class);
    }

}
