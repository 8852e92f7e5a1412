/*
 * Moves result delivery and cleanup onto the main thread. run and finish each post a Runnable
 * through UIHandler, which then calls the subclass's deliverResult or onFinish.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.utils.UIHandler;

public abstract class UITask extends Task {

    public UITask(Callback callback) {
        super(callback);
    }

    /*
      * 支持回调到主线程
      * @see cn.dallevan.base.task.Task#run()
      */
    @Override
    public void run() {
        UIHandler.post(new Runnable() {
            public void run() {
                // The callback field is read when the posted runnable executes, so a callback
                // changed after run is the one delivered.
                deliverResult(callback);
            }
        });
    }

    /**
     * 在主线程执行onFinish
     * */
    public void finish() {
        UIHandler.post(new Runnable() {
            public void run() {
                onFinish();
            }
        });
    }

    protected abstract void deliverResult(Callback callback);
    protected abstract void onFinish();

}
