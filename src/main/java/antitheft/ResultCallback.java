/*
 * Callback reporting success, a message value and a follow-up.
 */
package antitheft;

public interface ResultCallback {
    void onResult(boolean success, CompletionCallback onComplete, int message);
}
