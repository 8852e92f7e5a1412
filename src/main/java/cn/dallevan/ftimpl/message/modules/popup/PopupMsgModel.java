/*
 * Keeps popup messages in memory grouped by cache key, which loadData matches against the current
 * account id and the model's own cache key. Parsed messages must pass isValid, then addData
 * inserts them or updates an existing entry with the same msgEntityId. completeResult reloads the
 * whole map from preferences on an IO thread and drops expired messages before signalling.
 * getPersistPair builds the snapshot to store, and removeData triggers persisting. The map is a
 * ConcurrentHashMap, but most compound reads and edits also lock on the map object itself.
 */
package cn.dallevan.ftimpl.message.modules.popup;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.thread.TaskExecutor;
import cn.dallevan.base.thread.task.NGRunnable;
import cn.dallevan.base.thread.task.NGRunnableEnum;
import cn.dallevan.base.thread.task.NGRunnablePriority;
import cn.dallevan.base.utils.AsyncResult;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.ftimpl.message.MsgStat;
import cn.dallevan.ftimpl.message.modules.FTMsgModel;
import cn.dallevan.ftimpl.message.modules.MsgRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 弹窗消息
 */
public class PopupMsgModel extends FTMsgModel {
    private static final String TAG = "msg#ActPopupMsgModel";

    private static final String PREF_KEY = "pref_key_popup_data";
    // <cacheKey, 弹窗消息列表>
    private Map<String, List<PopupMsgEntity>> messagesByAccount = new ConcurrentHashMap<>();

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected MsgRecord parseMessage(GsonUtil.QuietJson jo, MsgRecord record) {
        return newEntity(jo, record);
    }

    /**
     * 添加消息
     */
    @Override
    protected void saveMessage(MsgRecord record) {
        addData((PopupMsgEntity) record);
    }

    @Override
    public void removeMessage(MsgRecord record) {
        removeData((PopupMsgEntity)record);
    }

    @Override
    protected boolean shouldInsert(MsgRecord record) {
        return isValid((PopupMsgEntity)record);
    }

    @Override
    public void insertMessages(List items) {
        super.insertMessages(items);
        // Reports the size of the incoming list to stats after the base insertion.
        MsgStat.statPopupCount(items.size());
    }

    /**
     * 从存储中加载弹窗消息
     */
    @Override
    public void completeResult(final AsyncResult result) {
        // Runs as a lower-priority IO task, so the result is signalled later from that thread
        // rather than the caller's.
        TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.IO, NGRunnablePriority.LOWER) {
            @Override
            public void run() {
                Map<String, List<PopupMsgEntity>> data = loadRoleScene();
                // A parse failure gives null; an empty map is used instead so the in-memory state
                // is cleared rather than left stale.
                if (data == null) {
                    data = new HashMap<>();
                }
                // Copied into messagesByAccount before pruning, because pruneExpired walks
                // messagesByAccount rather than its argument.
                synchronized (messagesByAccount) {
                    messagesByAccount.clear();
                    messagesByAccount.putAll(data);
                }

                pruneExpired(data);

                if (result != null) {
                    result.returnResult(true);
                }
            }
        });
    }

    /**
     * 获取当前账号及当前缓存key下的弹窗消息
     */
    @Override
    public void loadData(int filterType, GetDataCallback callback) {
        // Messages are gathered from two keys, the stored account id and this model's cacheKey();
        // if both name the same key, its list is added once because map keys are unique.
        String currentAccount = Prefs.OF_VER.get("cn.dallevan.pref.account_id", "");
        String cacheKey = cacheKey();
        Set<String> keys = messagesByAccount.keySet();
        List<PopupMsgEntity> list = new ArrayList<>();
        for (String key : keys) {
            if (TextUtils.equals(key, currentAccount) || TextUtils.equals(key, cacheKey)) {
                synchronized (messagesByAccount) {
                    List<PopupMsgEntity> p = messagesByAccount.get(key);
                    if (p != null && p.size() > 0) {
                        // The entities are shared, but the returned list is new, so the caller can
                        // reorder or clear it without touching the map.
                        list.addAll(p);
                    }
                }
            }
        }

        callback.onGetDataComplete(list);
    }

    protected PopupMsgEntity newEntity(GsonUtil.QuietJson jo, MsgRecord record) {
        PopupMsgEntity parsed = new PopupMsgEntity(record);
        // url defaults to an empty string when absent, which makes isValid reject the message.
        parsed.url =  jo.getAsString("url", "");
        parsed.closeDisabled = jo.getAsBoolean("noneExit");

        return parsed;
    }

    public void removeData(PopupMsgEntity iamData) {
        LogHelper.d(TAG, "removeData, msgEntityId:" + iamData.msgEntityId);
        // 查找匹配的缓存key
        String currentAccount = Prefs.OF_VER.get("cn.dallevan.pref.account_id", "");
        Set<String> keys = messagesByAccount.keySet();
        for (String key : keys) {
            // Only keys beginning with the current account id are searched, a wider match than the
            // exact comparison in loadData.
            if (!key.startsWith(currentAccount)){
                continue;
            }
            synchronized (messagesByAccount) {
                List<PopupMsgEntity> iams = messagesByAccount.get(key);
                if (iams != null && iams.size() > 0) {
                    for (PopupMsgEntity p : iams) {
                        if (TextUtils.equals(p.msgEntityId, iamData.msgEntityId)) {
                            LogHelper.d(TAG, "removeData, msgEntityId:" + iamData.msgEntityId + ", remove now!");
                            // Removal happens at most once per key, and the loop breaks right
                            // after so the list is not iterated again once it has been changed.
                            iams.remove(iamData);
                            break;
                        }
                    }
                }
            }
        }

        // Persists after every call, even when nothing was removed.
        persistCacheAsync();
    }

    protected boolean isValid(PopupMsgEntity data) {
        // Rejects null and any entity whose url is null or empty, so every stored popup has a page
        // address.
        return data != null && !TextUtils.isEmpty(data.url);
    }

    protected void addData(PopupMsgEntity iamData) {
        // cacheKey
        String cacheKey = iamData.getCacheKey();
        synchronized (messagesByAccount) {
            // Example: adding id 7 under key k when k holds ids 3 and 7 updates the existing 7 in
            // place via updateFrom and leaves two entries; id 9 would be appended.
            List<PopupMsgEntity> iams = messagesByAccount.get(cacheKey);
            // new
            if (iams == null) {
                iams = new ArrayList<>();
                messagesByAccount.put(cacheKey, iams);
            }
            // update
            boolean newIam = true;
            for (PopupMsgEntity p : iams) {
                if (TextUtils.equals(p.msgEntityId, iamData.msgEntityId)) {
                    newIam = false;
                    p.updateFrom(iamData);
                    break;
                }
            }
            if (newIam) {
                iams.add(iamData);
            }
        }
    }

    @Override
    protected Pair<String, JsonObject> getPersistPair() {
        // 只持久化 displayDelayTime 为 0 的消息
        Map<String, List<PopupMsgEntity>> carry = new HashMap<>();
        synchronized (messagesByAccount) {
            for (String accountId : messagesByAccount.keySet()) {
                List<PopupMsgEntity> iams = messagesByAccount.get(accountId);
                if (iams != null) {
                    List<PopupMsgEntity> waitingTriggers = new ArrayList<>();
                    for (PopupMsgEntity p : iams) {
                        // Example: a key holding entries with delays 0 and 5 is written with only
                        // the first; a key whose entries all have a delay is still written, with
                        // an empty list.
                        if (p.displayDelayTime == 0) {
                            waitingTriggers.add(p);
                        }
                    }
                    carry.put(accountId, waitingTriggers);
                }
            }
            // Building and serializing inside the lock keeps the snapshot consistent with
            // concurrent addData and removeData.
            return Pair.create(PREF_KEY, GsonUtil.toJsonTree(carry));
        }
    }

    /**
     * 从存储中读取缓存数据
     */
    private Map<String, List<PopupMsgEntity>> loadRoleScene() {
        // Reads under the same PREF_KEY that getPersistPair returns; an absent value parses as an
        // empty map.
        String jsonString = Prefs.RESERVERD.get(PREF_KEY, "{}");

        Type type = new TypeToken<Map<String, List<PopupMsgEntity>>>(){}.getType();
        Map<String, List<PopupMsgEntity>> parsed = null;
        try {
            // Any exception from Gson is caught and logged, and null is returned.
            parsed = GsonUtil.gson().fromJson(jsonString, type);
        } catch (Exception e) {
            LogHelper.e(TAG, "initDataFromLocalSync err:" + e.getMessage());
            e.printStackTrace();
        }
        return parsed;
    }

    // 清理已过期弹窗消息
    private void pruneExpired(Map<String, List<PopupMsgEntity>> loaded) {
        // Expiry uses server time, not device time: a message expires once now is past its
        // endTime, so an endTime equal to now is kept.
        long now = MsgFacade.getInstance().getServerTime();

        Iterator<String> iterator = messagesByAccount.keySet().iterator();
        Set<String> removed = new HashSet<>();
        while (iterator.hasNext()) {
            String accountId = iterator.next();
            List<PopupMsgEntity> list = messagesByAccount.get(accountId);
            if (list != null) {
                List<PopupMsgEntity> expired = new ArrayList<>();
                for (PopupMsgEntity msg : list) {
                    if (now > msg.endTime) {
                        expired.add(msg);
                    }
                }

                // Example: a key with three messages, all expired, is dropped whole; with one
                // expired only that one is removed. An empty list also matches, since 0 equals 0,
                // so empty keys are dropped too.
                if (expired.size() == list.size()) {
                    removed.add(accountId);
                } else {
                    for (PopupMsgEntity msg : expired) {
                        list.remove(msg);
                        LogHelper.d(TAG, "delete invalid msg entityId:" + msg.msgEntityId + ", templateId:" + msg.templateId);
                    }
                }
            }
        }

        for (String key : removed) {
            messagesByAccount.remove(key);
        }
    }
}
