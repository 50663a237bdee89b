/*
 * Base fragment that makes the host activity's status bar transparent while it is shown, and
 * restores the colour it found. On API level M and above, onCreate records the original colour
 * once and sets the bar transparent. onViewCreated sets transparent again when a view is created,
 * and onDestroyView puts the recorded colour back. Below M these methods do nothing beyond their
 * super calls.
 */
package app.dashboard2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public abstract class StatusBarFragment extends ToolbarFragment {
	private boolean statusBarChanged;
	private int originalStatusBarColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		// The flag makes sure the colour is captured only once, so a later onCreate on the same
		// instance does not record transparent as the original.
		if (!statusBarChanged) {
			Activity act = getActivity();
			Window window;
			if (act != null) {
				window = act.getWindow();
			} else {
				window = null;
			}
			if (window != null) {
				originalStatusBarColor = window.getStatusBarColor();
				statusBarChanged = true;
			}
		}
		Activity hostActivity = getActivity();
		Window window;
		if (hostActivity != null) {
			window = hostActivity.getWindow();
		} else {
			window = null;
		}
		if (window != null) {
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only acts once an original colour has been captured.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !statusBarChanged) {
			return;
		}
		Activity activity = getActivity();
		if (activity != null && activity.getWindow() != null) {
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		if (statusBarChanged) {
			Activity activity = getActivity();
			Window window;
			if (activity != null) {
				window = activity.getWindow();
			} else {
				window = null;
			}
			if (window != null) {
				// Restores the colour recorded in onCreate.
				window.setStatusBarColor(originalStatusBarColor);
			}
		}
	}
}
