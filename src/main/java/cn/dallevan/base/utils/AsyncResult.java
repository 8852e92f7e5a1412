package cn.dallevan.base.utils;

/**
 * Receives a result that comes later.
 */
public interface AsyncResult<T> {
    void returnResult(T result);
}
