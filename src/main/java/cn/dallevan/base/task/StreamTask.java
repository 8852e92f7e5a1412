/*
 * Loads a result from a stream source away from the caller's thread. run queues loadStream on
 * FileThreadPool. loadStream opens the stream, passes it to the subclass's parseStream, closes it
 * in finally, and then notifyResult reports through the callback. If opening or parsing throws,
 * the result stays null, which isValid treats as failure, so onFailed is still reached. If
 * FileThreadPool is not running, execute drops the job and no callback happens.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.stream.InputStreamable;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.taskpool.FileThreadPool;
import cn.dallevan.base.utils.Check;

import java.io.InputStream;

public abstract class StreamTask<Result> extends Task {

    private InputStreamable streamable;

    public StreamTask(InputStreamable streamable, Callback<Result> callback) {
        super(callback);
        Check.ensure(null != streamable);
        this.streamable = streamable;
    }

    @Override
    public void run() {
        FileThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                loadStream();
            }
        });
    }

    protected void notifyResult(Result result) {
        Callback callback = getCallback();
        if (callback == null) {
            return;
        }
        if (isValid(result)) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(result);
        }
    }

    /**
     * Subclasses may override this. By default any non-null result counts as success.
     */
    protected boolean isValid(Result result) {
        return result != null;
    }

    protected void loadStream() {
        InputStream in = null;
        Result result = null;
        try {
            in = streamable.toInputStream();
            result = parseStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(in);
            notifyResult(result);
        }
    }

    protected abstract Result parseStream(InputStream in);
}
