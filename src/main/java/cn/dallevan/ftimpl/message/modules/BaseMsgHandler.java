/*
 * Stores incoming messages in the module's model and shows them one at a time by priority, after
 * the model has finished loading. init() registers for scene changes and starts the model. Until
 * the model's completeResult callback fires, handleMsg and onSceneChanged work waits in
 * initCallbacks and is replayed afterwards. Each scene load splits the model's records into
 * instant ones, which replace a priority queue, and delayed ones, which are scheduled and pushed
 * into that queue when their delay ends. notifyNextInstantMsgToShow polls that queue, drops
 * expired records and posts the rest to the UI thread for the subclass's consumeMsgOnUI, while
 * showingMsgUI holds back the next record.
 */
package cn.dallevan.ftimpl.message.modules;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.thread.TaskExecutor;
import cn.dallevan.base.thread.task.NGRunnable;
import cn.dallevan.base.thread.task.NGRunnableEnum;
import cn.dallevan.base.thread.task.NGRunnablePriority;
import cn.dallevan.base.utils.AsyncResult;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.message.MsgFacade;
import cn.dallevan.ftimpl.message.MsgStat;
import cn.dallevan.ftimpl.message.model.MsgData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

/**
 * 消息模块-公用逻辑处理基类
 * <p>
 * 本处理基类提供了消息延迟、优先级处理的基础能力
 */
public abstract class BaseMsgHandler<T extends MsgRecord> implements MsgSceneCtrl.OnSceneChangeListener {

    /**
     * Read and set under the initCallbacks monitor, so each callback is either queued before init
     * finishes or run directly after it.
     */
    private boolean moduleInited = false;
    /**
     * Callbacks waiting for the model to finish init; onInitDone drains them once and clears the
     * set.
     */
    private Set<ModuleInitCallback> initCallbacks = new HashSet<>();

    protected FTMsgModel<T> model;

    /**
     * Resets handlerDestroyed, so a handler destroyed earlier can show messages again after a new
     * init.
     */
    public void init() {
        LogHelper.d(getLogTag(), "init()");
        handlerDestroyed = false;

        MsgFacade.getInstance().addSceneListener(this);

        // The subclass supplies the model, and its completeResult callback is what marks the
        // module ready; the Boolean result is not inspected.
        model = getCacheKey();
        model.completeResult(new AsyncResult() {
            @Override
            public void returnResult(Object result) {
                onInitDone((Boolean) result);
            }

            public void onInitDone(Boolean result) {
                LogHelper.d(getLogTag(), "init() complete!");
                synchronized (initCallbacks) {
                    moduleInited = true;
                }
                // The subclass hook runs before the queued callbacks, so parked handleMsg and
                // scene work sees whatever the hook set up.
                onModuleInit();
                if (initCallbacks.size() > 0) {
                    synchronized (initCallbacks) {
                        // Checked again under the lock; the outer check only skips locking when
                        // nothing was queued.
                        if (initCallbacks.size() > 0) {
                            Iterator iterator = initCallbacks.iterator();
                            while (iterator.hasNext()) {
                                ModuleInitCallback callback = (ModuleInitCallback) iterator.next();
                                callback.onInitComplete();
                            }
                            // Cleared so that no queued callback runs a second time.
                            initCallbacks.clear();
                        }
                    }
                }
            }
        });
    }

    /**
     * 处理接收到的消息
     */
    public void handleMsg(final List<MsgData> msgList) {
        // A null or empty list returns here, before any wait for init.
        final int msgCount = msgList != null ? msgList.size() : 0;
        LogHelper.d(getLogTag(), "handleMsg, msg size:" + msgCount);
        if (msgCount == 0) {
            return;
        }

        // If init is still pending, this body runs later from onInitDone instead of now.
        checkInit(new ModuleInitCallback() {
            @Override
            public void onInitComplete() {
                LogHelper.d(getLogTag(), "handleMsg onInitComplete, msg size:" + msgCount);
                //过滤不合法的消息
                List<MsgData> validMsgList = filterInvalidMsg(msgList);

                LogHelper.d(getLogTag(), "handleMsg onInitComplete after filter msg size:" + validMsgList.size());
                //存储到本地
                LogHelper.d(getLogTag(), "insertData to local msg size:" + validMsgList.size());
                // The records are stored first, and the queues are then rebuilt from the model
                // rather than from validMsgList, so records already stored for the scene are
                // included.
                model.insertMessages(validMsgList);

                //触发当前类型消息的处理
                handleMsgOfCurrentScene(MsgFacade.getInstance().getScene());
            }
        });

    }

    /**
     * Setting handlerDestroyed first makes notifyNextInstantMsgToShow return without showing more;
     * cancel(false) lets a delay task that is already running finish.
     */
    public void destroy() {
        handlerDestroyed = true;
        MsgFacade.getInstance().removeSceneListener(this);

        for (Future task : delayTasks.values()) {
            task.cancel(false);
        }
        delayTasks.clear();
    }

    @Override
    public void onSceneChanged(final int scene) {
        // Reloads and requeues messages for the new scene, once init is complete.
        checkInit(new ModuleInitCallback() {
            @Override
            public void onInitComplete() {
                LogHelper.d(getLogTag(), "onSceneChanged after init complete, current scene:" + scene);
                //触发当前类型消息的处理
                handleMsgOfCurrentScene(scene);
            }
        });
    }

    private void checkInit(ModuleInitCallback callback) {
        LogHelper.d(getLogTag(), "checkInit, mHasModuleInit:" + moduleInited);
        synchronized (initCallbacks) {
            if (!moduleInited) {
                initCallbacks.add(callback);
                return;
            }
        }
        callback.onInitComplete();
    }

    protected void onModuleInit() {

    }

    /**
     * The subclass builds the model here; init() calls it once per init and keeps the result in
     * model.
     */
    protected abstract FTMsgModel getCacheKey();

    /**
     * 过滤不合法的消息列表
     */
    private List<MsgData> filterInvalidMsg(List<MsgData> msgList) {
        List<MsgData> validMsgList = new ArrayList<>();
        for (MsgData msg : msgList) {
            // Keeps only messages strictly inside (startTime, endTime) at the current server time,
            // which is read for each message. For example, with start 100 and end 200, now 150 is
            // kept, while now 100 or 200 is dropped. Messages that are too early are also reported
            // as "endtime expired".
            long now = MsgFacade.getInstance().getServerTime();
            if (msg.endTime > now && now > msg.startTime) {
                validMsgList.add(msg);
            } else {
                MsgStat.statHandleError(msg, "endtime expired");
                LogHelper.w(getLogTag(), "filterInvalidMsg:" + msg.msgId);
            }
        }
        return validMsgList;
    }

    /**
     * 当场景切换到“currentScene”的处理
     */
    private void handleMsgOfCurrentScene(int currentScene) {
        LogHelper.d(getLogTag(), "handleMsgOfCurrentScene currentScene:" + currentScene);
        model.loadData(currentScene, new FTMsgModel.GetDataCallback() {
            @Override
            public void onGetDataComplete(Object result) {
                onDataLoaded((List<T>) result);
            }

            public void onDataLoaded(List<T> validDataList) {
                int validCount = validDataList != null ? validDataList.size() : 0;
                LogHelper.d(getLogTag(), "handleMsgOfCurrentScenequeryValidData size:" + validCount);
                // With nothing loaded, this returns before touching the queues or calling
                // onValidDataLoaded, so the existing instant queue stays as it was.
                if (validCount == 0) {
                    return;
                }

                List<T> instantMsgList = new ArrayList<>();
                List<T> delayMsgList = new ArrayList<>();
                for (T data : validDataList) {
                    // A positive displayDelayTime marks a delayed message; zero or a negative
                    // value goes straight to the instant queue.
                    if (data.displayDelayTime > 0) {
                        delayMsgList.add(data);
                    } else {
                        instantMsgList.add(data);
                    }
                }

                // The instant list replaces the whole queue, while delayed records are added to
                // the pending tasks without cancelling the ones already pending.
                updateInstantMsgQueue(instantMsgList);
                updateDelayMsgList(delayMsgList);

                onValidDataLoaded();
            }
        });
    }

    protected void onValidDataLoaded() {

    }

    /**
     * True while one record is being checked or shown on the UI; further polling waits until it is
     * cleared.
     */
    private boolean showingMsgUI = false;
    protected abstract String getLogTag();

    /**
     * 实时处理的消息队列
     */
    private PriorityQueue<T> instantMsgQueue = new PriorityQueue<>();
    /**
     * Guards instantMsgQueue, which is replaced as well as mutated.
     */
    private final Object instantMsgLock = new Object();

    protected void updateInstantMsgQueue(List<T> instantMsgList) {
        int msgSize = instantMsgList != null ? instantMsgList.size() : 0;
        LogHelper.d(getLogTag(), "updateInstantMsgQueue, msgSize:" + msgSize);
        synchronized (instantMsgLock) {
            // Cleared even when the new list is empty, so a reload with no instant messages drops
            // the old ones.
            instantMsgQueue.clear();
            if (msgSize > 0) {
                // The new queue orders by priorityComparator. Its capacity is msgSize, and
                // PriorityQueue rejects a capacity below 1, which the msgSize > 0 guard avoids.
                instantMsgQueue = new PriorityQueue<>(msgSize, priorityComparator);
                for (T msg : instantMsgList) {
                    instantMsgQueue.offer(msg);
                }
            }
        }
        if (msgSize > 0) {
            notifyNextInstantMsgToShow();
        }
    }

    /**
     * Pending delay futures, keyed by msgEntityId. It is a concurrent map because DelayMsgTask
     * removes entries from its own thread while loads add them.
     */
    private Map<String, Future> delayTasks = new ConcurrentHashMap<>();

    protected void updateDelayMsgList(List<T> delayMsgList) {
        if (delayMsgList == null) {
            return;
        }
        LogHelper.d(getLogTag(), "updateDelayMsgList, msgSize:" + delayMsgList.size());
        for (T msg : delayMsgList) {
            // An entity that is already waiting keeps its first timer, so repeated scene loads do
            // not schedule it twice.
            if (delayTasks.containsKey(msg.msgEntityId)) {
                continue;
            }

            // displayDelayTime is multiplied by 1000 before scheduling; for example, 3 becomes
            // 3000.
            ScheduledFuture future = TaskExecutor.scheduleTask(msg.displayDelayTime * 1000, new DelayMsgTask(msg));
            delayTasks.put(msg.msgEntityId, future);
        }
    }

    private class DelayMsgTask extends NGRunnable {

        private T msg;

        public DelayMsgTask(T msg) {
            super(NGRunnableEnum.OTHER, NGRunnablePriority.LOWER);
            this.msg = msg;
        }

        @Override
        public void run() {
            // The key is removed before the handover, so a later load can schedule this entity
            // again.
            delayTasks.remove(msg.msgEntityId);

            onDelayMsgTimeout(msg);
        }
    }

    /**
     * Set by destroy() and cleared by init(); notifyNextInstantMsgToShow stops on it.
     */
    private boolean handlerDestroyed = false;

    /**
     * 异步处理实时消息的展示逻辑
     */
    private synchronized void notifyNextInstantMsgToShow() {
        LogHelper.d(getLogTag(), "notifyNextInstantMsgToShow[1], mIsShowingMsgUI:" + showingMsgUI + ", mHandlerDestroyed:" + handlerDestroyed);
        // Only one record is handled at a time, so this returns while an earlier one is still
        // showing.
        if (handlerDestroyed || showingMsgUI) {
            return;
        }
        final T next;
        synchronized (instantMsgLock) {
            // Returns the highest-priority entry under priorityComparator, or null when the queue
            // is empty.
            next = instantMsgQueue.poll();
        }
        LogHelper.d(getLogTag(), "notifyNextInstantMsgToShow[2], toShowMsg:" + (next != null ? next.msgEntityId : null));
        if (next != null) {
            showingMsgUI = true;

            long now = MsgFacade.getInstance().getServerTime();
            // The record expired while queued, so it is removed from the model and skipped, and
            // the next one is tried at once through recursion.
            if (now > next.endTime) {
                //过期了，不显示该记录
                LogHelper.w(getLogTag(), "notifyNextInstantMsgToShow[3], consumeShowUI, msg is out of date, msgEntityId:" +
                        next.msgEntityId + ", priority:" + next.priority);

                model.removeMessage(next);
                showingMsgUI = false;
                notifyNextInstantMsgToShow();
            } else {
                // consumeMsgOnUI runs on the UI thread; its listener clears showingMsgUI and pulls
                // the next record.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean invoke = BaseMsgHandler.this.consumeMsgOnUI(next, new ConsumeMsgListener() {
                            @Override
                            public void onMsgConsumed() {
                                LogHelper.d(getLogTag(), "notifyNextInstantMsgToShow[4], onMsgConsumed");
                                showingMsgUI = false;
                                notifyNextInstantMsgToShow();
                            }
                        });

                        LogHelper.d(getLogTag(), "notifyNextInstantMsgToShow[3], consumeShowUI:" + invoke + ", msgEntityId:" + next.msgEntityId + ", priority:" + next.priority);
                        // Only a true return removes the record from the model; on false it stays
                        // stored, and a later scene load can queue it again.
                        if (invoke) {
                            model.removeMessage(next);
                        }
                    }
                });
            }
        }
    }

    /**
     * 处理UI消息
     *
     * @return 业务由于种种原因，没有消耗消息,返回false.
     */
    protected abstract boolean consumeMsgOnUI(T msg, ConsumeMsgListener listener);

    /**
     * DelayMsgTask calls this when the delay ends: the model resets the record's delay, the record
     * joins the instant queue and display is attempted.
     */
    public void onDelayMsgTimeout(T msg){
        LogHelper.d(getLogTag(), "onDelayMsgTimeout, msgEntity:" + msg.msgEntityId);

        model.resetDelayTimeout(msg);

        synchronized (instantMsgLock) {
            instantMsgQueue.offer(msg);
        }

        notifyNextInstantMsgToShow();
    }

    /**
     * 实时消息的优先级比较器
     */
    private Comparator<T> priorityComparator = new Comparator<T>() {
        @Override
        public int compare(T lhs, T rhs) {
            return comparePriority(lhs, rhs);
        }

        // Higher priority comes first. For example, priorities 5 and 2 compare as -1, so 5 is
        // polled first; equal priorities give 0 and leave the order to the heap.
        public int comparePriority(T o1, T o2) {
            int ret = 0;
            if (o2.priority > o1.priority) {
                return 1;
            }

            if (o2.priority < o1.priority) {
                return -1;
            }

            return ret;
        }
    };
}
