package app.callbacktask;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/** An {@link ExecutorService} whose submitted value-returning tasks are returned as
 *  {@link CallbackFuture} instances.
 */
public interface TaskExecutorService extends ExecutorService {
    /**
     * Submits a value-returning task for execution and returns a CallbackFuture representing the
     * pending result of that task.
     *
     * @param task the task to submit
     * @return a CallbackFuture representing pending completion of the task
     */
    <T> CallbackFuture<T> submit(Callable<T> task);
}
