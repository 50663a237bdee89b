/*
 * Receives one command for dispatch; CommandRouter implements it by gating and routing.
 */
package app.features;

public interface CommandSink {
    void send(CommandLogger commandLogger);
}
