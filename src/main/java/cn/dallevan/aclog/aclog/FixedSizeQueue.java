/*
 * Bounded list that holds at most the given number of elements. It evicts from the front when an
 * offer pushes it over the limit, and it supports reading and removing by index. Every public
 * method locks the instance, and AcLogPathQueue takes the same lock when it combines a read with a
 * remove.
 */
package cn.dallevan.aclog.aclog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class FixedSizeQueue<E> {
    private List<E> mData;
    private int mLimit;

    public FixedSizeQueue(int limit)
    {
        mData = new LinkedList<>();
        mLimit = limit;
        // A zero or negative limit is rejected.
        if (mLimit <= 0) {
            throw new IllegalArgumentException();
        }
    }

    public synchronized void offer(E element) {
        mData.add(element);
        // Example: with a limit of 5 and 5 stored elements, a sixth offer appends it and then
        // removes index 0.
        while (mData.size() > mLimit) {
            mData.remove(0);
        }
    }
    /**
     * Out-of-range indexes, including -1 on an empty queue, return null instead of throwing.
     */
    public synchronized E element(int idx){
        return get(idx);
    }

    /**
     * Out-of-range indexes are ignored silently.
     */
    synchronized void remove(int idx){
        if (mData == null || idx < 0 || idx>= mData.size()) { return; }
        mData.remove(idx);
    }

    private E get(int idx) {
        if (mData == null || idx < 0 || idx>= mData.size()) { return null; }
        return mData.get(idx);
    }

    public synchronized E peek() {
        if (mData.size() > 0) {
            return get(0);
        }
        return null;
    }

    public synchronized int size() {
        return mData.size();
    }


    /**
     * Returns the newest element first, then the one before it. The list has at most two entries
     * and is empty for an empty queue.
     */
    public synchronized List<E> getLastTwoElement(){
        List<E> result;
        result = new ArrayList<E>(2);
        int size = mData.size();
        if (size >= 2){
            int fIdx = size -1;
            result.add(get(fIdx));
            fIdx = size -2;
            result.add(get(fIdx));
        } else if (size == 1) {
            int fIdx = size -1;
            result.add(get(fIdx));
        }
        return result;
    }
}
