package events;

/** Posted on the event bus when the user picks another intruder photo among the thumbnails. */
public final class ThumbnailSelectedEvent {
}
