/*
 * Callback for the start and end of an operation; neither method uses T.
 */
package app.viewmodel2;

public interface StateCallback<T> {
    void onStarted();

    void onFinished();
}
