/*
 * Thin front for message fetching. startReceive creates a MsgPuller on its first call and
 * registers the listener with it, stopReceive unregisters, and requestNow asks for an immediate
 * pull. The puller instance is kept after stopReceive, so a later startReceive reuses it.
 */
package cn.dallevan.ftimpl.message.model;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.message.model.impl.MsgPuller;

import java.util.List;

/**    
 * 拉取新消息
 */
public class MsgFetcher {

    private static final String logTag = "msg#MsgFetcher";

    /**
     * 消息fetch接口
     */
    public interface IMsgFetcher {
        /**
         * 立刻拉取新消息
         */
        void requestImmediatelyForNewMsg();

        /**
         * 开始监听新消息
         * @param listener 拉取到新消息的监听器
         */
        void startListenForNewMsg(OnMsgReceiveListener listener);

        /**
         * 注销消息接收监听器
         */
        void unRegisterForNewMsg(OnMsgReceiveListener listener);
    }

    /**
     * 新消息接收监听
     */
    public interface OnMsgReceiveListener {
        /**
         * Receives the msgs list from one response; it is null when the response carries no list.
         */
        void onReceiveNewMsg(List<MsgData> msgData);
    }

    /**
     * Null until the first startReceive, so stopReceive and requestNow do nothing before that.
     */
    private IMsgFetcher fetcher;

    /**
     * fetch新消息
     * @param listener 新消息的回调
     */
    public void startReceive(OnMsgReceiveListener listener) {
        if (fetcher == null) {
            fetcher = new MsgPuller();
        }
        LogHelper.d(MsgFetcher.logTag, "startReceiveMessage");
        fetcher.startListenForNewMsg(listener);
    }

    public void stopReceive(OnMsgReceiveListener listener) {
        if (fetcher != null) {
            fetcher.unRegisterForNewMsg(listener);
        }
    }

    /**
     * 立即检查服务端消息
     */
    public void requestNow() {
        if (fetcher != null) {
            fetcher.requestImmediatelyForNewMsg();
        }
    }
}
