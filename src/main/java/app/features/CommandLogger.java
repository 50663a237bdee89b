package app.features;

/**
 * The base of every command sent to the feature modules through a CommandSink.
 */
public abstract class CommandLogger {
}
