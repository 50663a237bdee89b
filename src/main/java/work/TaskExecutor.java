package work;

/**
 * Runs commands now or after a delay.
 */
public interface TaskExecutor {

    /**
     * Runs the supplied {@link Runnable}.
     *
     * @param command the {@link Runnable}
     */
    void execute(Runnable command);

    /**
     * Runs the supplied {@link Runnable} after the given delay.
     *
     * @param delay   The duration of the delay
     * @param command the {@link Runnable}
     */
    void postDelayed(long delay, Runnable command);
}
