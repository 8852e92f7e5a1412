package cn.dallevan.base.utils;

/**
 * Receives the outcome of a call that comes later: the result, or the failure's code and message.
 */
public interface AsyncCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String message);
}
