package com.lantavia.websecurity.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.bd.android.shared.accessibility.AccessibilityServiceListener;
import com.bd.android.shared.accessibility.BdAccessibilityService;

/**
 * Forwards accessibility events to the BrowserMonitor singleton. isInitialized reports only
 * whether a service is currently connected.
 */
public class AccessibilityListener implements AccessibilityServiceListener {

	private BdAccessibilityService mBdAccessibilityService = null;

	public AccessibilityListener(Context context) {
		// BrowserMonitor must be set up here, because onAccessibilityEvent calls getInstance
		// without checking it.
		BrowserMonitor.init(context);
	}

	@Override
	public boolean isInitialized() {
		return mBdAccessibilityService != null;
	}

	@Override
	public void onAccessibilityEvent (AccessibilityEvent event) {
		BrowserMonitor.getInstance().onAccessibilityEvent(event);
	}

	@Override
	public void onDestroy() {
		if (BrowserMonitor.isInitialized()) {
			BrowserMonitor.getInstance().clearAccessibilityService();
		}

		mBdAccessibilityService = null;
	}

	@Override
	public void onServiceConnected(BdAccessibilityService service) {

		// Stored even when BrowserMonitor is not initialized, so isInitialized reflects the
		// connection alone.
		mBdAccessibilityService = service;

		if (BrowserMonitor.isInitialized()) {
			BrowserMonitor.getInstance().setAccessibilityService(service);
		}
	}

	public void startWatching() {
		BdAccessibilityService.registerListener(this);
	}

	public void stopWatching() {
		BdAccessibilityService.unregisterListener(this);
	}

}
