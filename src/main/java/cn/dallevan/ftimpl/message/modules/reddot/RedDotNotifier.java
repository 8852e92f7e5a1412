package cn.dallevan.ftimpl.message.modules.reddot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the views showing red dots when counts change.
 */
public class RedDotNotifier {

    public interface RedDotNumChangeListener {
        /**
         * @param updateAll every dot may have changed; else only those of bizIds
         */
        void onRedDotNumChanged(boolean updateAll, List<String> bizIds);
    }

    private final List<RedDotNumChangeListener> listeners = new CopyOnWriteArrayList<RedDotNumChangeListener>();

    public void add(RedDotNumChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(RedDotNumChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged(boolean updateAll, List<String> bizIds) {
        for (RedDotNumChangeListener listener : listeners) {
            listener.onRedDotNumChanged(updateAll, bizIds);
        }
    }
}
