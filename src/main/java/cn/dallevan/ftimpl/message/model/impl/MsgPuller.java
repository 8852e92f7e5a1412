/*
 * Polling implementation of IMsgFetcher. startListenForNewMsg reads the check period from
 * MsgFacade's config, sends one msg.check request at once, and arms a one-shot scheduled task that
 * arms the next one after each pull until stopped is set. Each request carries the stored token
 * and role data. A success syncs server time and forwards the message list through innerListener
 * to whichever listener is registered at that moment. unRegisterForNewMsg clears that listener and
 * cancels the pending task.
 */
package cn.dallevan.ftimpl.message.model.impl;

import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.thread.TaskExecutor;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.ftimpl.message.model.MsgData;
import cn.dallevan.ftimpl.message.model.MsgFetcher;

import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * IMsgFetcher实现类
 */
public class MsgPuller implements MsgFetcher.IMsgFetcher {

    private static final String logTag = "msg#MsgPuller";

    private static final int SCENE_DEFAULT = 0;
    private static final int SCENE_CHECK = 201;

    /**
     * Replaced at each start; until then it is 60 seconds.
     */
    private long intervalMillis = 60 * 1000;

    private MsgFetcher.OnMsgReceiveListener listener;

    private ScheduledFuture scheduledPull = null;

    /**
     * Checked by each scheduled run before it re-arms itself; cancelling alone would not stop a
     * run already in progress from scheduling the next one.
     */
    private boolean stopped = false;

    @Override
    public void startListenForNewMsg(MsgFetcher.OnMsgReceiveListener listener) {
        LogHelper.d(logTag, "startListenForNewMsg");
        this.listener = listener;
        MsgFacade msgFacade = MsgFacade.getInstance();
        this.intervalMillis = msgFacade.getMsgConfig().getCheckPeriod() * 1000;

        pullNewMsg(SCENE_CHECK);
        scheduleNextPull();
        // Clears a stop left by an earlier unRegisterForNewMsg, so the chain of scheduled pulls
        // keeps re-arming.
        this.stopped = false;
    }

    @Override
    public void unRegisterForNewMsg(MsgFetcher.OnMsgReceiveListener listener) {
        // The listener argument is ignored and whatever listener is registered is dropped; setting
        // stopped keeps a run that is already executing from re-arming.
        this.stopped = true;
        this.listener = null;
        cancelSchedule();
    }

    @Override
    public void requestImmediatelyForNewMsg() {
        pullNewMsg(SCENE_DEFAULT);
    }

    private void cancelSchedule() {
        if (scheduledPull != null) {
            // Passing false lets a pull that is already running finish rather than interrupting
            // it.
            scheduledPull.cancel(false);
        }
    }

    private void scheduleNextPull() {
        // Each call replaces the stored future, so cancelSchedule reaches only the latest pending
        // run.
        scheduledPull = TaskExecutor.scheduleTask(intervalMillis, new Runnable() {

            @Override
            public void run() {
                pullNewMsg(SCENE_DEFAULT);
                LogHelper.d(logTag, "schedulePullForNewMsg schedule for next pulling? " + (listener != null));
                if (!stopped) {
                    scheduleNextPull();
                }
            }
        });
    }

    /**
     * Reads the listener field at callback time, so responses that arrive after
     * unRegisterForNewMsg are dropped instead of delivered.
     */
    private MsgFetcher.OnMsgReceiveListener innerListener = new MsgFetcher.OnMsgReceiveListener() {
        @Override public void onReceiveNewMsg(List<MsgData> msgData) {
            if (listener != null) {
                listener.onReceiveNewMsg(msgData);
            }
        }
    };

    private void pullNewMsg(final int scene) {
        LogHelper.d(logTag, "requestForNewMsg msg.check");
        RemoteTask<MsgCheckResponse> request = new RemoteTask<MsgCheckResponse>("msg.check", MsgCheckResponse.class, new Task.Callback<MsgCheckResponse>() {
            @Override
            public void onFailed(MsgCheckResponse result) {
                handleFailure(result);
            }

            @Override
            public void onSuccess(MsgCheckResponse result) {
                handleSuccess(result);
            }

            public void handleSuccess(MsgCheckResponse result) {
                MsgFacade.getInstance().syncServerTime(result.data.serverTime);

                List<MsgData> msgs = result.data.msgs;
                LogHelper.d(logTag, "response new msg success:" + (msgs != null ? msgs.size() : 0));
                // msgs is null when the response has no list, and it is forwarded as is.
                innerListener.onReceiveNewMsg(msgs);
            }

            public void handleFailure(MsgCheckResponse result) {
                int code = result.stateCode();
                LogHelper.w(logTag, "response new msg failed:" + result.message() + ", code:" + code);
            }
        });

        // 构造请求参数
        String roleId = null;
        String serverId = null;
        // Token and role data come from PersistStore; with no stored role, serverId and roleId are
        // sent as null.
        String token = PersistStore.getOr("ft_token", null);
        RoleInfo roleInfo = PersistStore.getOr("ft_role_data", null);
        if (roleInfo != null) {
            serverId = roleInfo.getZoneId();
            roleId = roleInfo.getRoleId();
        }
        SDKParams params = new SDKParams();
        params.put(MsgCheckParams.KEY_TOKEN, token);
        params.put(MsgCheckParams.KEY_SERVER_ID, serverId);
        params.put(MsgCheckParams.KEY_ROLE_ID, roleId);
        params.put(MsgCheckParams.KEY_SCENE, scene);

        request.setParams(params);
        LogHelper.d(logTag, "send request serverId:" + serverId + ", roleId:" + roleId);

        request.run();
    }
}
