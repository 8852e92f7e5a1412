/*
 * A privacy step: a check, and a show on an activity that reports completion through
 * CheckCallback.onFinish.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;

public interface Checker {
    interface CheckCallback {
        void onFinish();
    }

    void check();

    void show(Activity activity, CheckCallback callback);
}
