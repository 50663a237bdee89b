/*
 * Callback contract with primary, secondary and cancel actions, each taking a string.
 */
package app.media.player;

public interface PlaybackCallbacks {

    void onPrimary(String param);

    void onSecondary(String param);

    void onCancel(String param);

}
