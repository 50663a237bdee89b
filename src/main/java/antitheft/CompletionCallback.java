/*
 * Callback that signals a finished step, without data.
 */
package antitheft;

public interface CompletionCallback {
    void onComplete();
}
