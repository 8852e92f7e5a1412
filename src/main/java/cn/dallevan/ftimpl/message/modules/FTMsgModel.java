/*
 * Base for per-type message stores. insertMessages turns each delivered MsgData into a typed
 * record: it copies the shared fields into a MsgRecord, base64-decodes the content, parses it as
 * JSON and lets the subclass's parseMessage build the record. It then filters with shouldInsert,
 * saves the record and reports it to MsgStat. After the batch, and after resetDelayTimeout,
 * persistCacheAsync writes the subclass's getPersistPair output to preferences on an IO thread;
 * cacheKey derives its key from the stored role data.
 */
package cn.dallevan.ftimpl.message.modules;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import cn.dallevan.base.b.RoleInfo;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.thread.TaskExecutor;
import cn.dallevan.base.thread.task.NGRunnable;
import cn.dallevan.base.thread.task.NGRunnableEnum;
import cn.dallevan.base.thread.task.NGRunnablePriority;
import cn.dallevan.base.utils.AsyncResult;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.message.MsgStat;
import cn.dallevan.ftimpl.message.model.MsgData;

import java.util.List;

/**
 * 普通消息抽取
 */
public abstract class FTMsgModel<T extends MsgRecord> {

    private static final String KEY_SERVER_ID = "serverId";
    private static final String KEY_ROLE_ID = "roleId";

	/**
	 * 消息数据回调接口
	 */
	public interface GetDataCallback<D> {
	    void onGetDataComplete(D data);
    }

    /**
     * 加载消息数据
     * @param scene 加载数据的场景
     * @param callback 数据回调
     */
	protected abstract void loadData(int scene, GetDataCallback<List<T>> callback);

	/**
	 * Receives the decoded JSON and a MsgRecord that already holds the shared fields of the
	 * delivered message.
	 */
	protected abstract T parseMessage(GsonUtil.QuietJson jsonObj, MsgRecord data);

	protected abstract void saveMessage(T data);

	protected abstract void removeMessage(T msg);

	protected abstract String getTag();

    public void insertMessages(List<MsgData> msgDataList) {
        for (MsgData msgData : msgDataList) {
            T parsedMessage = null;

            // 从属性中解析出消息内容
            MsgRecord base = new MsgRecord(msgData);
            if (!TextUtils.isEmpty(msgData.content)) {
                // base64解码
                String content = null;
                try {
                    content = new String(Base64.decode(msgData.content, Base64.DEFAULT));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.w(getTag(), "base64 decode error:" + e.getMessage() + ", content:" + msgData.content);
                }
                if (!TextUtils.isEmpty(content)) {
                    GsonUtil.QuietJson jsonObj = GsonUtil.toQuietJson(content);
                    if (jsonObj != null) {
                        parsedMessage = parseMessage(jsonObj, base);
                    }
                }
            }

            // parsedMessage is still null when the content was empty, undecodable or not JSON. The
            // default shouldInsert accepts every value, so subclasses filter here.
            if (!shouldInsert(parsedMessage)) continue;

            // 保存消息内容
            saveMessage(parsedMessage);

            MsgStat.statHandled(msgData.msgId, msgData.templateId, parsedMessage, msgData);
        }
        // Persists once per batch rather than once per message, and also runs for an empty list.
        persistCacheAsync();
        LogHelper.d(getTag(), "insertData finish! " + msgDataList.size());
    }

    protected boolean shouldInsert(T parsedMessage) {
        return true;
    }

    public void resetDelayTimeout(T msg) {
        LogHelper.d(getTag(), "updateMsgDelayTimeout:" + msg.msgEntityId);
        // Sets the delay to zero; the change reaches storage only through the async persist.
        msg.displayDelayTime = 0;
        persistCacheAsync();
    }

    private Pair<String, String> loadRoleScene() {
        String roleId = null;
        String serverId = null;
        RoleInfo roleInfo = PersistStore.getOr("ft_role_data", null);
        if (roleInfo != null) {
            serverId = roleInfo.getZoneId();
            roleId = roleInfo.getRoleId();
        }
        return new Pair<>(serverId, roleId);
    }

    protected String cacheKey() {
        Pair<String, String> roleScene = loadRoleScene();
        String serverId = roleScene.first;
        String roleId = roleScene.second;
        // Example: with no stored role the key is just the account id; with server s1 and role r1
        // it is accountId_s1_r1.
        return MsgData.buildCacheKey(roleId, serverId);
    }


    protected void persistCacheAsync() {
	    TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.IO, NGRunnablePriority.LOWER) {
            @Override
            public void run() {
                Pair<String, JsonObject> cachePair = getPersistPair();
                String key;
                JsonObject cacheObj;
                // The default getPersistPair returns null, so without an override nothing is
                // written.
                if (cachePair == null || TextUtils.isEmpty(cachePair.first) || cachePair.second == null) {
                    LogHelper.w(getTag(), "triggerPersistAsync exit for cacheObj is null:" + cachePair);
                    return;
                }
                key = cachePair.first;
                cacheObj = cachePair.second;
                // apply() queues the write without blocking; the stored value is the JSON object's
                // string form.
                Prefs.RESERVERD.getEditor().putString(key, cacheObj.toString()).apply();
            }
        });
    }

    protected Pair<String, JsonObject> getPersistPair() {
        return null;
    }

    protected void completeResult(AsyncResult<Boolean> result) {
        if (result != null) {
            result.returnResult(true);
        }
    }
}
