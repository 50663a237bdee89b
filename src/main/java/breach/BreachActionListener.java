/*
 * Callback contract that reports whether an asynchronous breach action finished or failed.
 */
package breach;

public interface BreachActionListener {
    void onDone();
    void onFailed();
}
