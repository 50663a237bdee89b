package app.callbacktask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A FutureTask that has extended functionality allowing the registration of a callback that gets
 * called when the task completes execution.
 *
 * @param <V> The object type that is returned as the result value of this task.
 */
public class CallbackFutureTask<V> extends FutureTask<V> implements CallbackFuture<V> {

    /**
     * Set on first dispatch, so the callback is delivered at most once even if done() and
     * setCallback both try to dispatch.
     */
    private final AtomicBoolean dispatched;
    private volatile ResultCallback<V> callback = null;
    private volatile Looper looper = null;

    public CallbackFutureTask(Callable<V> callable) {
        super(callable);
        dispatched = new AtomicBoolean();
    }

    public CallbackFutureTask(Runnable runnable, V result) {
        super(runnable, result);
        dispatched = new AtomicBoolean();
    }

    @Override
    public void setCallback(ResultCallback<V> callback, Looper looper) {
        // The looper must be known before a possible immediate dispatch
        this.looper = looper;
        setCallback(callback);
    }

    @Override
    public void setCallback(ResultCallback<V> callback) {
        this.callback = callback;
        // Covers a callback registered after the task finished, which done() could not have
        // delivered.
        dispatchIfDone();
    }

    /**
     * Called when the task completes; dispatches the result if a callback is set.
     */
    @Override
    protected void done() {
        // FutureTask calls done() after success, failure or cancellation alike. Without a
        // callback, delivery waits for setCallback, which checks isDone.
        if (callback == null) {
            return;
        }
        dispatchOnce();
    }

    /**
     * Returns the future whose result is delivered to the callback.
     *
     * @return The {@link RunnableFuture} that this {@link CallbackFutureTask} is based on
     */
    protected RunnableFuture<V> getFuture() {
        return this;
    }

    /**
     * Dispatches the callback if the future is done
     */
    protected void dispatchIfDone() {
        if (isDone()) {
            dispatchOnce();
        }
    }

    /**
     * Dispatches the callback once only
     */
    protected void dispatchOnce() {
        if (!dispatched.getAndSet(true)) {
            dispatchResult();
        }
    }

    /**
     * Delivers the callback method result either on the current thread or, if a Looper was
     * provided, by posting a message to that Looper
     */
    protected void dispatchResult() {
        if (looper != null) {
            // Post a call to Looper thread
            Handler handler = new Handler(looper);
            // A new Handler is made for each dispatch, and the result is read on the looper's
            // thread when the post runs.
            handler.post(new ResultDispatcher<V>(getFuture(), callback));
        } else {
            // Execute on the current thread
            notifyCallback(callback, this);
        }
    }

    /**
     * Notifies the provided {@code callback} with the result of the provided {@code future}.
     */
    private static <V> void notifyCallback(ResultCallback<V> callback,
                                           RunnableFuture<V> future) {
        // This is only reached once the future is done, so get() returns without blocking.
        if (future.isCancelled()) {
            // A cancelled task always delivers a null result.
            callback.deliver(null, ResultCallback.STATUS_CANCELLED);
        } else {
            try {
                callback.deliver(future.get(), ResultCallback.STATUS_SUCCESS);
            } catch (InterruptedException | ExecutionException e) {
                // The cause is not passed on; an exception and an interrupt both arrive as
                // STATUS_ERROR with a null result.
                callback.deliver(null, ResultCallback.STATUS_ERROR);
            }
        }
    }

    /**
     * A simple Runnable implementation consuming a {@code RunnableFuture} and presenting the task
     * result to the provided {@code ResultCallback}.
     *
     * @param <V> Type of the result returned by the future.
     */
    private static class ResultDispatcher<V> implements Runnable {

        private final RunnableFuture<V> future;
        private final ResultCallback<V> callback;

        public ResultDispatcher(RunnableFuture<V> future, ResultCallback<V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            notifyCallback(callback, future);
        }
    }
}
