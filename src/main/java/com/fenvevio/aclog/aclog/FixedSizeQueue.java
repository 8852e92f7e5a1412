/*
 * Holds at most mLimit elements in insertion order; once an add goes past the limit, the oldest
 * elements are dropped from the head. Reads and removals given an index out of range do nothing
 * and return null where a value is expected, instead of throwing. Methods lock on the instance.
 */
package com.fenvevio.aclog.aclog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 有上限的队列，先进先出
 */

public final class FixedSizeQueue<E> {
    private List<E> mData = new LinkedList<>();

    private int mLimit;

    public FixedSizeQueue(int limit) {
        mLimit = limit;
        if (mLimit <= 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Example with limit 3 holding a, b, c: offer(d) gives a, b, c, d, and then a is removed.
     */
    public synchronized void offer(E e) {
        mData.add(e);
        while (mData.size() > mLimit) {
            mData.remove(0);
        }
    }

    public synchronized E element(int index) {
        return get(index);
    }

    synchronized void remove(int index) {
        if (mData != null && index >= 0 && index < mData.size()) {
            mData.remove(index);
        }
    }

    private E get(int index) {
        E e = null;
        if (mData != null && index >= 0 && index < mData.size()) {
            e = mData.get(index);
        }
        return e;
    }

    public synchronized E peek() {
        E value = null;
        if (mData.size() > 0) {
            value = get(0);
        }
        return value;
    }

    public synchronized int size() {
        return mData.size();
    }

    /**
     * Newest first: a, b, c returns [c, b]; one element gives a list of one, and an empty queue
     * gives an empty list.
     */
    public synchronized List<E> getLastTwoElement() {
        List<E> result = new ArrayList<>(2);
        int index = mData.size();
        if (index >= 2) {
            result.add(get(index - 1));
            result.add(get(index - 2));
        } else if (index == 1) {
            result.add(get(index - 1));
        }
        return result;
    }
}
