package cn.dallevan.ftimpl.init.loading;

import android.app.Activity;

import cn.dallevan.ftimpl.init.task.LoadingTask;

/**
 * The loading view over an activity while the SDK waits on the server (e.g. login).
 */
public class InitLoader extends LoadingTask {

    public InitLoader(Activity activity) {
        super(activity);
    }
}
