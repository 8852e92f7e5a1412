/*
 * Fallback handler: consumeMsgOnUI always reports false, and getCacheKey returns a model whose
 * hooks are empty or return null. As a result, nothing is parsed, stored or removed.
 */
package cn.dallevan.ftimpl.message.modules;

import cn.dallevan.base.utils.GsonUtil;

/**
 * 默认消息Handler，不做任何处理
 */
public class DefaultMsgHandler extends BaseMsgHandler<MsgRecord> {

    private static final String TAG = "msg#DefaultMsgHandler";

    @Override
    protected boolean consumeMsgOnUI(MsgRecord msg, ConsumeMsgListener listener) {
        return false;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public FTMsgModel getCacheKey() {
        // Returns a new instance on each call, so no state is shared between calls.
        return new DefaultMsgModel();
    }

    /**
     * This model has no getPersistPair override, so persistCacheAsync on it exits without writing
     * anything.
     */
    private class DefaultMsgModel extends FTMsgModel {

        @Override
        public void loadData(int scene, GetDataCallback callback) {

        }

        @Override
        protected MsgRecord parseMessage(GsonUtil.QuietJson jsonObj, MsgRecord rec) {
            return null;
        }

        @Override
        protected void saveMessage(MsgRecord data) {

        }

        @Override
        public void removeMessage(MsgRecord msg) {

        }

        @Override
        protected String getTag() {
            return null;
        }
    }
}
