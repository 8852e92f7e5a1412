/*
 * Gives UI tasks a handle on the activity's window: the constructor takes the activity's
 * WindowManager and builds a new LayoutParams of application type. Subclasses read these through
 * the protected getters.
 */
package cn.dallevan.base.task;

import android.app.Activity;
import android.view.WindowManager;

public abstract class ActivityTask extends UITask {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Activity activity;

    // 默认使用空回调
    public ActivityTask(Activity activity) {
        this(activity, new EmptyCallback());
    }

    public ActivityTask(Activity activity, Callback callback) {
        super(callback);
        // A null activity is accepted. All three fields then stay null, and every getter returns
        // null.
        if (null != activity) {
            this.activity = activity;
            windowManager = activity.getWindowManager();
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 必须添加 弹出窗口类型
        }
    }

    protected WindowManager getWindowManager() {
        return windowManager;
    }

    protected WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    protected Activity getActivity() {
        return activity;
    }

}
