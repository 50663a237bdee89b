/*
 * Runs tasks on one background thread by passing every ExecutorService call to a single-thread
 * executor, and wraps submitted tasks in CallbackFutureTask so callers get a CallbackFuture they
 * can attach a ResultCallback to. Each submit variant builds its future through newTaskFor and
 * hands it to execute, so the worker thread runs the future itself and its done hook delivers the
 * callback. Only the submit methods produce CallbackFutures; invokeAll and invokeAny pass straight
 * through and return the inner executor's own futures.
 */
package app.callbacktask;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SingleThreadExecutor implements TaskExecutorService {

    /**
     * Has one worker thread, so queued tasks run one at a time in the order they were accepted.
     */
    private final ExecutorService executor;

    public SingleThreadExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
            throws InterruptedException {
        // Passed through unchanged: the returned futures come from the inner executor, not from
        // newTaskFor, so they cannot take a callback.
        return executor.invokeAll(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        return executor.invokeAny(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
                                         TimeUnit unit) throws InterruptedException {
        return executor.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return executor.invokeAny(tasks, timeout, unit);
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }

    @Override
    public boolean isShutdown() {
        return executor.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Override
    public void shutdown() {
        executor.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    @Override
    public CallbackFuture<Void> submit(Runnable task) {
        // Rejects a null task before any future is created, matching the ExecutorService contract.
        if (task == null) {
            throw new NullPointerException();
        }
        // Uses a null result, so a callback on this future receives null on success.
        CallbackFuture<Void> future = newTaskFor(task, null);
        // The future is queued instead of the raw task, so completion goes through its done hook
        // and reaches the callback.
        execute(future);
        return future;
    }

    @Override
    public <T> CallbackFuture<T> submit(Callable<T> task) {
        if (task == null) {
            throw new NullPointerException();
        }
        CallbackFuture<T> future = newTaskFor(task);
        execute(future);
        return future;
    }

    @Override
    public <T> CallbackFuture<T> submit(Runnable task, T result) {
        if (task == null) {
            throw new NullPointerException();
        }
        CallbackFuture<T> future = newTaskFor(task, result);
        execute(future);
        return future;
    }

    /**
     * Protected factories let a subclass return another CallbackFuture; all three submit variants
     * go through one of these two.
     */
    protected <T> CallbackFuture<T> newTaskFor(Callable<T> callable) {
        return new CallbackFutureTask<>(callable);
    }

    protected <T> CallbackFuture<T> newTaskFor(Runnable runnable, T value) {
        return new CallbackFutureTask<>(runnable, value);
    }
}
