package com.bd.android.shared.accessibility;

import android.view.accessibility.AccessibilityEvent;

/**
 * A feature module that listens to BdAccessibilityService (see BdAccessibilityService.registerListener).
 */
public interface AccessibilityServiceListener {
	/**
	 * True once the listener has been handed the connected service.
	 */
	boolean isInitialized();

	void onServiceConnected(BdAccessibilityService service);

	void onAccessibilityEvent(AccessibilityEvent event);

	void onDestroy();
}
