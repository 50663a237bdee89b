package com.bd.android.shared.asyncs;

import android.os.Looper;

import java.util.concurrent.RunnableFuture;

/**
 * A task whose listener is told when it is done, on the given looper's thread or on the thread
 * that finished it.
 */
public interface INotifyingFuture<V> extends RunnableFuture<V> {
    void setListener(IFutureListener<V> listener, Looper delegateLooper);

    void setListener(IFutureListener<V> listener);
}
