package com.lanvilor.qrcode.common.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread and then its follow-up on the UI thread.
 */
public class ThreadManager {

	private static final ExecutorService sBackground = Executors.newCachedThreadPool();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Runs bg on a background thread, then posts ui (may be null) to the main thread once bg has
	 * returned. Every thread type shares the same pool.
	 */
	public static void post(int threadType, final Runnable bg, final Runnable ui) {
		sBackground.execute(new Runnable() {
			@Override
			public void run() {
				bg.run();
				if (ui != null) {
					sMainHandler.post(ui);
				}
			}
		});
	}
}
