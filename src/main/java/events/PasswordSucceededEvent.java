package events;

/**
 * Posted on the event bus when the device unlock PIN was typed right; the app lock SDK then
 * reports the intruder photos of the device source.
 */
public class PasswordSucceededEvent {
}
