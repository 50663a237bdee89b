package com.bd.android.shared.asyncs;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the submitted tasks one after another on a background thread.
 */
public class BdExecutorService implements INotifyingExecutorService {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public <T> INotifyingFuture<T> submit(Callable<T> task) {
        NotifyingFuture<T> future = new NotifyingFuture<>(task);
        executor.execute(future);
        return future;
    }
}
