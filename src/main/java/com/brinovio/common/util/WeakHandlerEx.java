/*
 * A Handler base that holds its target only through a WeakReference, so a queued message does not
 * keep the target alive. handleMessage is final and passes each message to the subclass's handle
 * together with the target, but only while the target is still reachable.
 */
package com.brinovio.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandlerEx<T> extends HandlerEx {

	private WeakReference<T> mWeakReference;

	public WeakHandlerEx(String name, T t) {
		super(name);

		mWeakReference = new WeakReference<T>(t);
	}

	public WeakHandlerEx(String name, Handler.Callback callback, T t) {
		super(name, callback);

		mWeakReference = new WeakReference<T>(t);
	}

	public WeakHandlerEx(String name, Looper looper, T t) {
		super(name, looper);

		mWeakReference = new WeakReference<T>(t);
	}
	
	public WeakHandlerEx(String name, Looper looper, Handler.Callback callback, T t) {
		super(name, looper, callback);

		mWeakReference = new WeakReference<T>(t);
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages that arrive after the target has been collected are dropped silently.
		T object = mWeakReference.get();
		if (object != null) {
			handle(msg, object);
		}
	}

	public abstract void handle(Message msg, T t);

	@Override
	public String toString() {
		return "WeakHandlerEx (" + getName() + ") {}";
	}
}
