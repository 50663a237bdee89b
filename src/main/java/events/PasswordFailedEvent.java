package events;

/**
 * Posted on the event bus when the device unlock PIN was typed wrong; the app lock SDK then takes
 * an intruder photo of the device source.
 */
public class PasswordFailedEvent {
}
