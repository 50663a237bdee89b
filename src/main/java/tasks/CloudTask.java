package tasks;

/**
 * A piece of work for the cloud that the live event sender queues.
 */
public abstract class CloudTask {
}
