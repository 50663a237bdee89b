/*
 * Callback contract for an action tied to a request code and for a dismissal.
 */
package app.dashboard2;

public interface ResultCallback {

	void onAction(int requestCode);

	void onDismissed();
}
