/*
 * Callback that receives a failure described as a single message string.
 */
package app.viewmodel2;

public interface ErrorCallback {
    void onError(String message);
}
