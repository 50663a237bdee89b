package com.bd.android.shared.asyncs;

/**
 * Told the result of a finished task: errorCode 0 with the result, 1 when it failed, 2 when it was
 * cancelled (result null).
 */
public interface IFutureListener<V> {
    void onResult(V result, int errorCode);
}
