package events;

/**
 * An event a module keeps in its queue until it is handled.
 */
public interface QueuedEvent {
}
