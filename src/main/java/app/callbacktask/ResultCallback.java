package app.callbacktask;

/**
 * Interface which, when implemented by a consumer, is used to receive the result (or error) produced
 * by a {@code CallbackFuture} task.
 */
public interface ResultCallback<V> {
    /**
     * Status code returned when the task was successfully executed.
     */
    int STATUS_SUCCESS = 0;

    /**
     * Status code returned when the task failed with an exception.
     */
    int STATUS_ERROR = 1;

    /**
     * Status code returned when the task was cancelled
     */
    int STATUS_CANCELLED = 2;

    /**
     * This method is called when the result of the task is ready to be retrieved.
     *
     * @param result       the result of the task
     * @param resultStatus one of {@code STATUS_SUCCESS}, {@code STATUS_ERROR} or {@code
     *                     STATUS_CANCELLED}, indicating the status of the task
     */
    void deliver(V result, int resultStatus);
}
