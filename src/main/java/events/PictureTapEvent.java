package events;

/**
 * Posted on the default EventBus when the user taps an intruder picture; the App Lock screen then
 * offers the rate-us card.
 */
public final class PictureTapEvent {
}
