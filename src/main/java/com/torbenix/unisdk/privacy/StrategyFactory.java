/*
 * Maps a PrivacyStrategy to a Checker. LUA gets a latch-based blocker and every other value gets
 * an activity-based one. For LUA, check() blocks any non-main thread until the user agrees in
 * AgreementContent, and the agree callback opens the latch. The other blocker passes the callback
 * through a static field and starts AgreementActivity.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class StrategyFactory {
    public static Checker genChecker(PrivacyStrategy strategy) {
        switch (strategy) {
            case LUA:
                return new LuaBlocker();
            default:
                return new ActivityBlocker();
        }
    }

    private final static class LuaBlocker implements Checker {
        /**
         * One-shot gate held by each instance; after one countDown, every later check() returns at
         * once.
         */
        private CountDownLatch mLuaBlockLatch = new CountDownLatch(1);

        @Override
        public void check() {
            Log.d("LuaBlocker#check", "tryLock");
            // The main thread never waits here, since blocking it would stop the dialog from
            // receiving the agree tap.
            if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
                Log.d("LuaBlocker#check", "await");
                try {
                    mLuaBlockLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void show(Activity activity, final CheckCallback callback) {
            Log.d("LuaBlocker#show", "AgreementContent show");
            new AgreementContent(activity, new CheckCallback() {
                @Override
                public void onFinish() {
                    // The latch opens before the caller's callback runs, so waiting threads may
                    // resume while onFinish is still executing.
                    releaseBlockLua();
                    callback.onFinish();
                }
            }).show();
        }

        public void releaseBlockLua() {
            Log.d("LuaBlocker#check", "releaseLock");
            mLuaBlockLatch.countDown();
        }
    }

    private final static class ActivityBlocker implements Checker {
        @Override
        public void check() {
            Log.d("ActivityBlocker#check", "do nothing");
        }

        @Override
        public void show(Activity activity, CheckCallback callback) {
            Log.d("ActivityBlocker#show", "startActivity");
            // The callback is handed over through a static field and must be set before the
            // activity starts.
            AgreementActivity.callback = callback;
            activity.startActivity(new Intent(activity, AgreementActivity.class));
            // Zero resources turn off the transition animation for the new activity.
            activity.overridePendingTransition(0, 0);
        }
    }
}
