package app.callbacktask;

import android.os.Looper;

import java.util.concurrent.RunnableFuture;

/**
 * A Future that expands on the Java Future interface, providing functionality for registering a
 * callback method which is called when the future's execution completes and a result is available.
 *
 * @param <V> The result type this Future returns
 */
public interface CallbackFuture<V> extends RunnableFuture<V> {

    /**
     * Associates a callback with this future. When the future task completes the future notifies
     * the callback on the specified Looper's thread providing that the Looper is not null.
     * In the eventuality that the future has already completed execution the dispatch will execute
     * instantly by posting a Runnable message to the specified Looper.
     *
     * @param callback The callback that is executed by the Future task
     * @param looper   The Looper where the callback will get executed.
     *                 If the Looper is {@code null} the callback method will run on
     *                 the same thread as the {@link CallbackFuture#run()} method.
     */
    void setCallback(ResultCallback<V> callback, Looper looper);

    /**
     * Associates a callback with this future. When the future task completes the future notifies
     * the callback on the same thread that the task executed. If the task is already done when
     * this method is called the dispatch will execute inline and instantly.
     *
     * @param callback The callback that is executed by the Future task run method
     */
    void setCallback(ResultCallback<V> callback);
}
