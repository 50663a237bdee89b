/*
 * Callback that delivers one integer status once an action completes.
 */
package breach;

public interface IntActionListener {
    void onAction(int status);
}
