package com.bd.android.shared.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.bd.android.shared.BDUtils;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Shared <code>android.accessibilityservice.AccessibilityService</code>.
 * <br />
 * Feature modules add themselves as listeners see  {@link #registerListener}. All BdAccessibilityService
 * events are propagated to all listeners, which handle/filter the events as they wish.<br />
 * This is a standard <code>AccessibilityService</code> and as such must follow the rules set by the platform.<br />
 */
public class BdAccessibilityService extends AccessibilityService {
	private static final String TAG = BdAccessibilityService.class.getSimpleName();
	private static CopyOnWriteArraySet<AccessibilityServiceListener> mListeners = new CopyOnWriteArraySet<>();

	/**
	 * Check if the AccessibilityService is enabled
	 *
	 * @param mContext context that we use to retrieve package name
	 * @return true if this service is listed among the enabled accessibility services
	 */
	public static boolean isAccessibilitySettingsOn(Context mContext) {
		TextUtils.SimpleStringSplitter stringColonSplitter = new TextUtils.SimpleStringSplitter(':');

		String settingValue = Settings.Secure.getString(
				mContext.getApplicationContext().getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);


		if (settingValue == null || settingValue.isEmpty()) {
			BDUtils.logDebugDebug(TAG, "settingValue for ENABLED_ACCESSIBILITY_SERVICES is null or empty");
			return false;
		}

		stringColonSplitter.setString(settingValue);

		while (stringColonSplitter.hasNext()) {
			String accessibilityService = stringColonSplitter.next();
			BDUtils.logDebugDebug(TAG, "---- > accessibilityService :: " + accessibilityService);
			if (accessibilityService.contains(mContext.getPackageName())
					&& accessibilityService.contains(BdAccessibilityService.class.getSimpleName())) {
				BDUtils.logDebugDebug(TAG, "We've found the correct setting - accessibility is switched on!");
				return true;
			}
		}
		return false;
	}

	public static void registerListener(AccessibilityServiceListener listener) {
		mListeners.add(listener);
		BDUtils.logDebugDebug(TAG, "registerListener() listeners size = " + mListeners.size());
	}

	public static void unregisterListener(AccessibilityServiceListener listener) {
		mListeners.remove(listener);
		BDUtils.logDebugDebug(TAG, "unregisterListener() listeners size = " + mListeners.size());
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		BDUtils.logDebugDebug(TAG, "onAccessibilityEvent() listeners size = " + mListeners.size());
		for (AccessibilityServiceListener listener : mListeners) {
			if (!listener.isInitialized())
				listener.onServiceConnected(this);
			listener.onAccessibilityEvent(event);
		}
	}

	/**
	 * <b>NOTE:</b> there is no guarantee for this method to be called by the platform.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		BDUtils.logDebugDebug(TAG, "onDestroy()");
		for (AccessibilityServiceListener listener : mListeners) {
			listener.onDestroy();
		}
	}

	@Override
	public void onInterrupt() {
		BDUtils.logDebugDebug(TAG, "onInterrupt()");
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		BDUtils.logDebugDebug(TAG, "onServiceConnected() listeners size = " + mListeners.size());
		for (AccessibilityServiceListener listener : mListeners) {
			listener.onServiceConnected(this);
		}
	}

	private final String[] mBrowserPackages = {
		"com.android.chrome",
		"com.opera.browser",
		"com.sec.android.app.sbrowser",
	};

	public void setServiceInfoPackages(Boolean packagesActive) {
		AccessibilityServiceInfo mAccessibilityServiceInfo = getServiceInfo();
		if (packagesActive){
			mAccessibilityServiceInfo.packageNames = null;
		}else {
			mAccessibilityServiceInfo.packageNames = mBrowserPackages;
		}
		setServiceInfo(mAccessibilityServiceInfo);
	}
}
