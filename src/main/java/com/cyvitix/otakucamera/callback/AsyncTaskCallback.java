/*
 * Single-method callback that hands a result of type T to onSuccess.
 */
package com.cyvitix.otakucamera.callback;

public interface AsyncTaskCallback<T> {
    public void onSuccess(T obj);
}
