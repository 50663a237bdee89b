package sync

/**
 * Posted on the event bus when the network comes back after a sync was scheduled.
 */
class InternetOnEvent
