/*
 * Keeps a newest-first list of weak references to TargetActivity objects, so tracking an activity
 * does not keep it alive. push adds at the head, peek and removeIfTop work on the head, findByName
 * scans from newest to oldest, and finishAll empties the list while finishing each activity that
 * is still reachable.
 */
package cn.dallevan.base.activity.proxy;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public final class ActivityStack {
	public static Context context;
	private final ReferenceQueue<Activity> refQueue = new ReferenceQueue<Activity>();
	private final LinkedList<WeakReference<TargetActivity>> activityRefs = new LinkedList<WeakReference<TargetActivity>>();

	private void drainReferenceQueue() {
		if (refQueue != null) {
			while (refQueue.poll() != null) {
				// discard collected references
			}
		}
	}

	/**
	 * Finishes from the newest entry to the oldest. Entries whose activity has been collected are
	 * removed without any call, and the loop ends once the list is empty.
	 */
	public void finishAll() {
		while (true) {
			WeakReference<TargetActivity> ref = activityRefs.peekFirst();
			if (ref != null) {
				TargetActivity activity = ref.get();
				if (activity != null) {
					activity.finish();
				}
				activityRefs.removeFirst();
			} else {
				break;
			}
		}
	}

	public void push(TargetActivity activity) {
		WeakReference<TargetActivity> activityRef = new WeakReference<TargetActivity>(activity, refQueue);
		synchronized (activityRefs) {
			activityRefs.addFirst(activityRef);
		}
	}

	public TargetActivity peek() {
		WeakReference<TargetActivity> weakRef = null;
		synchronized (activityRefs) {
			weakRef = activityRefs.peekFirst();
		}
		return weakRef != null ? weakRef.get() : null;
	}

	public TargetActivity findByName(String name) {
		Iterator<WeakReference<TargetActivity>> it = activityRefs.iterator();

		synchronized (activityRefs) {
			while (it.hasNext()) {
				TargetActivity target = it.next().get();
				if (target != null && name.equals(target.getActivityName())) {
					return target;
				}
			}
		}
		return null;
	}

	/**
	 * Removes only the head entry, and only when it refers to this same instance; a match deeper
	 * in the list is left in place.
	 */
	public void removeIfTop(TargetActivity activity) {
		synchronized (activityRefs) {
			if (!activityRefs.isEmpty()) {
				if (activityRefs.peekFirst().get() == activity) {
					activityRefs.removeFirst();
				}
			}
		}
		drainReferenceQueue();
	}
}
