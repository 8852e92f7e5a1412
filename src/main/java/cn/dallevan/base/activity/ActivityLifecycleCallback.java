package cn.dallevan.base.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * Registers an ActivityDelegate as the Application's lifecycle callbacks (API 14+).
 * ActivityDetector finds bindTo and unbind by name.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private final ActivityDelegate delegate;

    private ActivityLifecycleCallback(ActivityDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the handle to pass to unbind.
     */
    public static Object bindTo(Application application, Object delegate) {
        ActivityLifecycleCallback callback = new ActivityLifecycleCallback((ActivityDelegate) delegate);
        application.registerActivityLifecycleCallbacks(callback);
        return callback;
    }

    public static void unbind(Application application, Object handle) {
        application.unregisterActivityLifecycleCallbacks((ActivityLifecycleCallback) handle);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        delegate.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        delegate.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        delegate.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        delegate.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        delegate.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        delegate.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        delegate.onActivityDestroyed(activity);
    }
}
