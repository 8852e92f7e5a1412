package cn.dallevan.base.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity lifecycle callbacks ActivityDetector listens to. It names no API 14 type, so code
 * that uses it loads on any level; ActivityLifecycleCallback hands it to the Application.
 */
public interface ActivityDelegate {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
