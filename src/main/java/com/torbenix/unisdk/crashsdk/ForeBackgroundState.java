/*
 * Tracks whether the app is in front, using Application activity lifecycle callbacks. init
 * registers the callbacks once. Resume, pause and stop events then move a single state value
 * between foreground, pending and background. mLast holds the activity last resumed or paused, so
 * events from other activities cannot push the app to background. setState passes only real
 * changes to the registered listener. For example, Home on activity A gives 1 on pause and 2 on
 * stop, and returning gives 0.
 */
package com.torbenix.unisdk.crashsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Foreground/background state of the app, read off the activity lifecycle. 0 foreground; 1
 * background pending (the activity last in front has paused and none has taken its place); 2
 * background (it has stopped too). The listener hears each change.
 */
public class ForeBackgroundState {
    public static final int STATE_FOREGROUND = 0;
    public static final int STATE_BACKGROUND_PENDING = 1;
    public static final int STATE_BACKGROUND = 2;

    public interface IStateChanage {
        void update(int status);
    }

    private static final ForeBackgroundState sInstance = new ForeBackgroundState();

    private Application mApplication;
    private IStateChanage mListener;
    private Activity mLast;
    // init runs from the game's activity, so the app starts out in front
    private int mState = STATE_FOREGROUND;

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Any resume brings the app back to the front and makes that activity the one whose
            // pause and stop count.
            mLast = activity;
            setState(STATE_FOREGROUND);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // mLast being null covers the first pause after init or after mLast's activity was
            // destroyed. A pause of some other activity is ignored.
            if (mLast == null || mLast == activity) {
                mLast = activity;
                setState(STATE_BACKGROUND_PENDING);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // During a switch from A to B, A stops after B has resumed: mLast is then B and the
            // state is 0, so the switch ends in foreground rather than background.
            if (mLast == activity && mState == STATE_BACKGROUND_PENDING) {
                setState(STATE_BACKGROUND);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clearing mLast lets the next pause of any activity count again, and avoids holding a
            // destroyed activity.
            if (mLast == activity) {
                mLast = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    private ForeBackgroundState() {
    }

    public static ForeBackgroundState instance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        // A second init is a no-op, so the callbacks are registered at most once; destroy clears
        // mApplication so init can run again.
        if (mApplication != null) {
            return;
        }
        // The application context is used so the registration is not tied to the activity that
        // called init.
        mApplication = (Application) context.getApplicationContext();
        mApplication.registerActivityLifecycleCallbacks(mCallbacks);
    }

    public synchronized void registerStateChangedListener(IStateChanage listener) {
        mListener = listener;
    }

    public synchronized void destroy() {
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(mCallbacks);
            mApplication = null;
        }
        mListener = null;
        mLast = null;
        // Reset to foreground, the state a fresh init assumes.
        mState = STATE_FOREGROUND;
    }

    private synchronized void setState(int state) {
        // Repeated states are dropped, so the listener hears only transitions. It is called while
        // the lock is held.
        if (mState == state) {
            return;
        }
        mState = state;
        if (mListener != null) {
            mListener.update(state);
        }
    }
}
