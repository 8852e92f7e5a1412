/*
 * Keeps a process-wide record of the five most recent paths, each made from a class string
 * optionally joined to a name by a dash, in a FixedSizeQueue that drops the oldest entry when
 * full. The addFrom overloads append entries. updateFrom and addOrUpdateFrom look at the newest
 * entry and cut it at its first dash; when that prefix equals the given class, they replace the
 * entry with class-dash-name instead of appending. Readers take the newest one or two entries by
 * counting back from the end.
 */
package cn.dallevan.aclog.aclog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AcLogPathQueue {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AcLogPathQueue sInstance;

    private FixedSizeQueue<String> fixedSizeQueue;

    private static final String SEPARATOR = "-";

    private static ArrayList<String> filterNames;
    {
        // Capacity of five: the sixth offer evicts the oldest path.
        fixedSizeQueue = new FixedSizeQueue<>(5);
    }

    private AcLogPathQueue() {

    }

    public static AcLogPathQueue getInstance() {
        if (sInstance == null) {
            synchronized (AcLogPathQueue.class) {
                if (sInstance == null) {
                    AcLogPathQueue inst = new AcLogPathQueue();
                    sInstance = inst;
                }
            }
        }
        return sInstance;
    }

    /**
     * Example: ("Main", "Home") adds "Main-Home", ("Main", null) adds "Main", and two empty
     * arguments add nothing.
     */
    public void addFrom(String pSClass,String pSName) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(pSClass)) {
            builder.append(pSClass);
        }
        if (!TextUtils.isEmpty(pSName)) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(pSName);
        }
        if (builder.length() > 0) {
            addFrom(builder.toString());
        }

    }

    public void addFrom(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        fixedSizeQueue.offer(path);
    }

    public void updateFrom(String pSClass,String pSName) {
        synchronized (fixedSizeQueue) {
            // On an empty queue idx is -1, element returns null, and the method returns without
            // change.
            int idx = fixedSizeQueue.size() - 1;
            String last = fixedSizeQueue.element(idx);
            if (last == null)return;
            if (last != null && last.contains(SEPARATOR)) {
                last = last.substring(0, last.indexOf(SEPARATOR));
            }
            // Example: a newest entry "Main-Home" reduces to "Main"; a call with ("Main",
            // "Detail") removes it and adds "Main-Detail", so successive names for one class share
            // one slot.
            if (pSClass == null || !pSClass.equals(last)) {
                return;
            }
            fixedSizeQueue.remove(idx);
            this.addFrom(last + SEPARATOR + pSName);
        }
    }
    /**
     * Works like updateFrom, but appends a new entry when the queue is empty or the newest entry's
     * class differs; with a non-empty queue a null class changes nothing.
     */
    public void addOrUpdateFrom(String pSClass,String pSName){
        synchronized (fixedSizeQueue) {
            int idx = fixedSizeQueue.size() - 1;
            String last = fixedSizeQueue.element(idx);
            if (last != null) {
                if (last.contains(SEPARATOR)) {
                    last = last.substring(0, last.indexOf(SEPARATOR));
                }
                if (pSClass != null) {
                    if (pSClass.equals(last)) {
                        fixedSizeQueue.remove(idx);
                        this.addFrom(last + SEPARATOR + pSName);
                    } else {
                        this.addFrom(pSClass, pSName);
                    }
                }
            } else {
                this.addFrom(pSClass, pSName);
            }
        }
    }

    /**
     * Newest first: index 0 holds the last element and index 1 the one before it.
     */
    public List<String> getLastTwoElement() {
        return fixedSizeQueue.getLastTwoElement();
    }

    public String getLastElement() {
        return fixedSizeQueue.element(fixedSizeQueue.size() - 1);
    }

    public String getNextToLastElement() {
        return fixedSizeQueue.element(fixedSizeQueue.size() - 2);
    }
}
