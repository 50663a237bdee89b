/*
 * Tracks the default dialer package from the telecom service and posts LMB_PERM_DEFAULT_PHONE
 * whenever it differs from the stored value. The event carries the new and old package and whether
 * the new one has an accessibility service enabled. The stored value is reloaded from preferences
 * when forceSave is set and rewritten after each reported change.
 */
package app.defaults;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import app.evrovio.Logger;
import reporting.ErrorReporter;

import java.util.Arrays;
import java.util.HashSet;

public class DefaultPhone extends PermissionSensor {

	private static final String LOG_TAG = Logger.getInstance().getTag(DefaultPhone.class);
	private static DefaultPhone instance;
	private String storedPhone = "";

	private DefaultPhone() {
		super(new HashSet<>(Arrays.asList(EventType.LMB_PERM_DEFAULT_PHONE)), "LAMBADA_DEFAULT_PHONE_KEY");
	}

	public synchronized static DefaultPhone getInstance() {
		if (instance == null) {
			instance = new DefaultPhone();
		}
		return instance;
	}

	@Override
	protected void applyPermission(boolean forceSave) {
		if (forceSave) {
			storedPhone = getPreferences().getString("LAMBADA_DEFAULT_PHONE_KEY", "");
		}
		try {
			String current = getContext().getTelecomManager().getDefaultDialerPackage();
			// A null dialer skips the check entirely, so storedPhone keeps its value until a real
			// package is returned.
			if (current == null) {
				return;
			}
			if (!isEnabled()) {
				return;
			}
			if (!storedPhone.equals(current)) {
				postEvent(new Event2(EventType.LMB_PERM_DEFAULT_PHONE, forceSave)
						.put(EventField.STRING_PACKAGE_NAME, current)
						.put(EventField.STRING_OLD_VALUE, storedPhone)
						.put(EventField.BOOLEAN_HAS_ACCESSIBILITY_ENABLED, AccessibilityServiceMonitor.getInstance().isServiceEnabled(current)));
				storedPhone = current;
				saveValue(current);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
}
