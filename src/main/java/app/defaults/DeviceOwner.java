/*
 * Tracks which package is device owner and posts LMB_PERM_DEVICE_OWNER with state 1 when a new
 * owner appears and state 0 when the known owner disappears. applyPermission reloads the saved
 * owner on forceSave, then walks the active admins for a device-owner package that differs from
 * the saved one, and stops after the first such change. If none appears and the saved owner is no
 * longer an active admin or device owner, it reports the removal and clears the saved value.
 */
package app.defaults;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DeviceOwner extends PermissionSensor {

	private static DeviceOwner instance;
	private String ownerPackage = "";
	/**
	 * True once an owner package has been loaded or reported; a removal is reported only while it
	 * is set.
	 */
	private boolean ownerKnown = false;

	private DeviceOwner() {
		super(new HashSet<>(Arrays.asList(EventType.LMB_PERM_DEVICE_OWNER)), "LAMBADA_DEVICE_OWNER_KEY");
	}

	public synchronized static DeviceOwner getInstance() {
		if (instance == null) {
			instance = new DeviceOwner();
		}
		return instance;
	}

	@Override
	protected void applyPermission(boolean forceSave) {
		if (forceSave) {
			// An empty saved value leaves ownerKnown as it was.
			ownerPackage = getPreferences().getString("LAMBADA_DEVICE_OWNER_KEY", "");
			if (!ownerPackage.equals("")) {
				ownerKnown = true;
			}
		}
		if (!isEnabled()) {
			return;
		}

		boolean ownerFound = false;
		DevicePolicyManager manager = getContext().getDevicePolicyManager();
		List<ComponentName> activeAdmins = manager.getActiveAdmins();

		if (activeAdmins != null) {
			for (ComponentName admin : activeAdmins) {
				if (!isEnabled()) {
					return;
				}

				String packageName = admin.getPackageName();
				// Records whether the saved owner is still an active admin, which blocks the
				// removal report below.
				if (ownerPackage.equals(packageName)) {
					ownerFound = true;
				}

				//new owner
				if (manager.isDeviceOwnerApp(packageName) && !ownerPackage.equals(packageName)) {
					postEvent(new Event2(EventType.LMB_PERM_DEVICE_OWNER, forceSave)
							.put(EventField.STRING_PACKAGE_NAME, packageName)
							.put(EventField.INTEGER_STATE, 1)
							.put(EventField.STRING_TRANSITION_FROM, ownerPackage)
							.put(EventField.BOOLEAN_HAS_ACCESSIBILITY_ENABLED, AccessibilityServiceMonitor.getInstance().isServiceEnabled(packageName)));
					ownerPackage = packageName;
					saveValue(ownerPackage);
					ownerKnown = true;
					// Returns right after the first new owner, so the removal check below is
					// skipped for this pass.
					return;
				}
			}
		}

		//no owner and there was one before
		if (!ownerFound && ownerKnown && !manager.isDeviceOwnerApp(ownerPackage) && !ownerPackage.equals("")) {
			postEvent(new Event2(EventType.LMB_PERM_DEVICE_OWNER, forceSave)
					.put(EventField.STRING_PACKAGE_NAME, ownerPackage)
					.put(EventField.INTEGER_STATE, 0)
					.put(EventField.STRING_TRANSITION_FROM, "")
					.put(EventField.BOOLEAN_HAS_ACCESSIBILITY_ENABLED, AccessibilityServiceMonitor.getInstance().isServiceEnabled(ownerPackage)));
			ownerPackage = "";
			saveValue(ownerPackage);
			ownerKnown = false;
		}
	}
}
