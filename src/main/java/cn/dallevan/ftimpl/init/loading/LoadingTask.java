package cn.dallevan.ftimpl.init.loading;

import android.app.Activity;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.ActivityTask;

/**
 * The loading view as a step of a sequence: it shows until finish(), and reports success at once,
 * the first time it runs, so the steps behind it go on while it shows.
 */
public class LoadingTask extends ActivityTask {
    private final cn.dallevan.ftimpl.init.task.LoadingTask loading;
    private boolean reported;

    public LoadingTask(Activity activity, SDKParams params) {
        super(activity);
        loading = new cn.dallevan.ftimpl.init.task.LoadingTask(activity);
    }

    @Override
    protected void deliverResult(Callback callback) {
        loading.run();
        if (!reported && callback != null) {
            reported = true;
            callback.onSuccess(null);
        }
    }

    @Override
    protected void onFinish() {
        loading.dismiss();
    }
}
