package com.torbenix.fenvevio.utils;

/**
 * Result of a background task: exactly one of the two methods is called.
 */
public interface AsyncCallback {
    void onSuccess(Object data);

    void onFail(int errcode, String errmsg);
}
