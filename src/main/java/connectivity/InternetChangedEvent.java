package connectivity;

/**
 * Posted on the default EventBus when the device gets a network connection (ConnectivityMonitor).
 */
public final class InternetChangedEvent {
}
