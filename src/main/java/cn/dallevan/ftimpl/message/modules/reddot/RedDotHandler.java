/*
 * Keeps one RedDotResult per business id in a concurrent map. Messages, updateCount and markRedDot
 * replace a business's entry and then tell listeners through RedDotNotifier which id changed,
 * while the query methods only read the map. onActWindowUpdated drops businesses the activity
 * window no longer lists and asks listeners to refresh everything. Incoming messages are parsed
 * and held by the nested RedDotModel until consumeMsgOnUI applies them.
 */
package cn.dallevan.ftimpl.message.modules.reddot;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AsyncResult;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.actwindow.bean.ActWindow;
import cn.dallevan.ftimpl.actwindow.bean.ActWindowConfig;
import cn.dallevan.ftimpl.actwindow.bean.ActRule;
import cn.dallevan.ftimpl.message.modules.BaseMsgHandler;
import cn.dallevan.ftimpl.message.modules.ConsumeMsgListener;
import cn.dallevan.ftimpl.message.modules.FTMsgModel;
import cn.dallevan.ftimpl.message.modules.MsgRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Red dot messages (category 101000): keeps each business's count and tells the views when it
 * changes. The entrance shows a dot while any business has one.
 */
public class RedDotHandler extends BaseMsgHandler<RedDotMsg> {
    private static final String TAG = "msg#RedDotHandler";

    /**
     * This class never changes a stored entry in place; each update puts a new RedDotResult.
     */
    private final Map<String, RedDotResult> dots = new ConcurrentHashMap<String, RedDotResult>();
    private final RedDotNotifier notifier = new RedDotNotifier();

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected FTMsgModel getCacheKey() {
        return new RedDotModel();
    }

    @Override
    protected boolean consumeMsgOnUI(RedDotMsg msg, ConsumeMsgListener listener) {
        LogHelper.d(TAG, "red dot " + msg.bizId + ": " + msg.count);
        // A message sets the count outright rather than adding to it: a message for "shop" with
        // count 3 after one with count 5 leaves 3.
        dots.put(msg.bizId, new RedDotResult(msg.count, msg.displayMode));
        notifier.notifyChanged(false, Collections.singletonList(msg.bizId));
        return true;
    }

    /**
     * The business now has count unread items (e.g. after the player took some).
     */
    public void updateCount(String bizId, int count) {
        RedDotResult old = dots.get(bizId);
        // Keeps the business's display mode; a business with no entry yet gets mode 0, the dot
        // that goes once seen.
        dots.put(bizId, new RedDotResult(count, old == null ? 0 : old.displayMode));
        notifier.notifyChanged(false, Collections.singletonList(bizId));
    }

    /**
     * The player saw the business: a dot that goes once seen (mode 0) goes.
     */
    public void markRedDot(String bizId) {
        RedDotResult old = dots.get(bizId);
        // Only a seen-once dot with a positive count is cleared; other modes, zero counts and
        // unknown ids change nothing and notify no one.
        if (old != null && old.displayMode == 0 && old.totalCount > 0) {
            dots.put(bizId, new RedDotResult(0, 0));
            notifier.notifyChanged(false, Collections.singletonList(bizId));
        }
    }

    public void addListener(RedDotNotifier.RedDotNumChangeListener listener) {
        notifier.add(listener);
    }

    public void removeListener(RedDotNotifier.RedDotNumChangeListener listener) {
        notifier.remove(listener);
    }

    public void queryRedDotForBiz(String bizId, AsyncResult<RedDotResult> callback) {
        callback.returnResult(getRedDotForBiz(bizId));
    }

    /**
     * The entrance's dot: the sum of all businesses' counts.
     */
    public void queryRedDot(AsyncResult<RedDotResult> callback) {
        // Sums every business, whatever its mode: counts 2 and 3 give an entrance dot of 5,
        // reported with display mode 1.
        int total = 0;
        for (RedDotResult dot : dots.values()) {
            total += dot.totalCount;
        }
        callback.returnResult(new RedDotResult(total, 1));
    }

    public boolean hasUnread() {
        for (RedDotResult dot : dots.values()) {
            if (dot.totalCount > 0) {
                return true;
            }
        }
        return false;
    }

    public RedDotResult getRedDotForBiz(String bizId) {
        // A null or unknown id gives the shared EMPTY result (count 0, mode 0).
        RedDotResult dot = bizId == null ? null : dots.get(bizId);
        return dot == null ? RedDotResult.EMPTY : dot;
    }

    /**
     * The activity window changed: dots of businesses it no longer has go.
     */
    public void onActWindowUpdated(ActWindowConfig config) {
        Set<String> live = new HashSet<String>();
        if (config != null) {
            // Each rule's bizId in each window counts as live; a null config keeps nothing,
            // clearing every dot.
            for (ActWindow window : config.actWindows) {
                for (ActRule rule : window.items) {
                    live.add(rule.bizId);
                }
            }
        }
        // retainAll on the key set removes the entries from the map itself.
        dots.keySet().retainAll(live);
        // Listeners get updateAll true with the live ids, not the removed ones.
        notifier.notifyChanged(true, new ArrayList<String>(live));
    }

    /**
     * The red dot messages waiting to be shown.
     */
    private static class RedDotModel extends FTMsgModel<RedDotMsg> {
        private final List<RedDotMsg> msgs = new ArrayList<RedDotMsg>();

        @Override
        protected void loadData(int scene, GetDataCallback<List<RedDotMsg>> callback) {
            if (callback != null) {
                // Callbacks get a copy of the pending list taken under the same lock as
                // saveMessage and removeMessage, so they can iterate it while new messages arrive.
                synchronized (msgs) {
                    callback.onGetDataComplete(new ArrayList<RedDotMsg>(msgs));
                }
            }
        }

        @Override
        protected RedDotMsg parseMessage(GsonUtil.QuietJson json, MsgRecord common) {
            RedDotMsg msg = new RedDotMsg(common);
            msg.bizId = json.getAsString("bizId", "");
            // Missing members default to an empty bizId, count 0 and display mode 0.
            msg.count = json.getAsInt("count", 0);
            msg.displayMode = json.getAsInt("displayMode", 0);
            return msg;
        }

        @Override
        protected void saveMessage(RedDotMsg data) {
            synchronized (msgs) {
                msgs.add(data);
            }
        }

        @Override
        protected void removeMessage(RedDotMsg msg) {
            synchronized (msgs) {
                msgs.remove(msg);
            }
        }

        @Override
        protected String getTag() {
            return TAG;
        }
    }
}
