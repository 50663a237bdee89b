/*
 * Callback that hands the clicked account item to its listener.
 */
package app.accountprivacy;

public interface AccountClickListener<T> {
    void onAccountClick(T item);
}
