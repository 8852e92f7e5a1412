/*
 * Requests a path through RemoteObject with the current params and routes the typed response to
 * the task callback. checkResponse decides whether it goes to onSuccess or onFailed. Call
 * setParams before run; otherwise RemoteObject.create receives null params.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.base.remote.RemoteResponse;

public class RemoteTask<T extends RemoteResponse> extends Task {

    private String path;
    private Class<T> responseClass;
    private SDKParams params;

    public RemoteTask(String path, Class<T> responseClass, Callback<T> callback) {
        super(callback);
        this.path = path;
        this.responseClass = responseClass;
    }

    public void setParams(SDKParams params) {
        this.params = params;
    }

    /**
     * Subclasses may override this with a stricter test. By default the response's own success()
     * decides.
     */
    protected boolean checkResponse(T response) {
        return response.success();
    }

    @Override
    public void run() {
        final RemoteObject<T> remote = RemoteObject.create(path, responseClass, params);
        remote.requestAsync(new RemoteObject.GetCallback<T>() {
            @Override
            public void done(final T data) {
                deliver(data);
            }

            public void deliver(T response) {
                if (checkResponse(response)) {
                    // The protected callback field is read when the response arrives, not when run
                    // starts.
                    callback.onSuccess(response);
                } else {
                    callback.onFailed(response);
                }
            }
        });
    }

    @Override
    public String toString() {
        // For a path of "/a/b" this yields "{Remote:/a/b}".
        String string = "{Remote:" + path;
        string += "}";
        return string;
    }
}
