package com.bd.android.shared.asyncs;

import java.util.concurrent.Callable;

/**
 * Runs tasks in the background; each submitted task tells its listener when it is done.
 */
public interface INotifyingExecutorService {
    <T> INotifyingFuture<T> submit(Callable<T> task);
}
