/*
 * Callback that receives the new ScreenState when it is told of a change.
 */
package app.screen;

public interface ScreenStateListener {
    void onScreenStateChanged(ScreenState newScreenState);
}
