/*
 * Tracks the default SMS package and posts LMB_PERM_DEFAULT_SMS when it differs from the stored
 * value, along with the old package and whether the new one has an accessibility service enabled.
 * Two values are kept: storedSms is the saved one used for change events in applyPermission.
 * currentSms is refreshed in updateLifecycle and backs getCurrentSms and isDefaultSms.
 */
package app.defaults;

import android.provider.Telephony;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;

import java.util.Arrays;
import java.util.HashSet;

public class DefaultSms extends PermissionSensor {

	private static DefaultSms instance;
	private String storedSms = "";
	private String currentSms = "";

	private DefaultSms() {
		super(new HashSet<>(Arrays.asList(EventType.LMB_PERM_DEFAULT_SMS)), "LAMBADA_DEFAULT_SMS_KEY");
	}

	public synchronized static DefaultSms getInstance() {
		if (instance == null) {
			instance = new DefaultSms();
		}
		return instance;
	}

	@Override
	protected void applyPermission(boolean forceSave) {
		if (forceSave) {
			storedSms = getPreferences().getString("LAMBADA_DEFAULT_SMS_KEY", "");
		}
		// getDefaultSmsPackage can return null when no default is set; then no event is posted and
		// storedSms stays as it was.
		String current = Telephony.Sms.getDefaultSmsPackage(getContext());
		if (current == null) {
			return;
		}
		if (!isEnabled()) {
			return;
		}
		if (!storedSms.equals(current)) {
			postEvent(new Event2(EventType.LMB_PERM_DEFAULT_SMS, forceSave)
					.put(EventField.STRING_PACKAGE_NAME, current)
					.put(EventField.STRING_OLD_VALUE, storedSms)
					.put(EventField.BOOLEAN_HAS_ACCESSIBILITY_ENABLED, AccessibilityServiceMonitor.getInstance().isServiceEnabled(current)));
			storedSms = current;
			saveValue(current);
		}
	}

	public String getCurrentSms() {
		return currentSms;
	}

	/**
	 * Null never matches; otherwise the package is compared with the value from the latest
	 * updateLifecycle, which is empty before the first call.
	 */
	public boolean isDefaultSms(String packageName) {
		if (packageName == null) {
			return false;
		}
		return packageName.equals(currentSms);
	}

	@Override public void updateLifecycle(AppContext context) {
		// This can set currentSms to null, in which case isDefaultSms is false for every package.
		this.currentSms = Telephony.Sms.getDefaultSmsPackage(context);
		super.updateLifecycle(context);
	}
}
