/*
 * Keeps the set of packages with an active device admin and posts one LMB_PERM_DEV_ADMIN event per
 * change. State 0 marks a package that left the active list, state 1 one that joined.
 * applyPermission reloads the saved set when forceSave is set and builds the current set from the
 * policy manager. It first removes and reports packages that dropped out, then reports and adds
 * new ones, and saves the set once if anything changed. Install times from AppInfoDatabase are
 * attached when known, plus, for new admins, a bitmask of the policies the admin declares.
 */
package app.defaults;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import app.packages.AppInfoDatabase;
import app.packages.AppInfoDatabase.AppInstallInfo;
import reporting.ErrorReporter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DeviceAdmin extends PermissionSensor {

	private static DeviceAdmin instance;

	private DeviceAdmin() {
		super(new HashSet<>(Arrays.asList(EventType.LMB_PERM_DEV_ADMIN)), "LAMBADA_DEVICE_ADMIN_KEY");
	}

	public synchronized static DeviceAdmin getInstance() {
		if (instance == null) {
			instance = new DeviceAdmin();
		}
		return instance;
	}

	/**
	 * Package names last saved as active admins. On forceSave this is replaced by a copy of the
	 * stored set, so later edits do not touch the set returned by preferences.
	 */
	private Set<String> enabledAdmins = new HashSet<>();

	private AppInfoDatabase appInfoDatabase;

	/**
	 * Scans every receiver for the admin-enabled broadcast and builds DeviceAdminInfo for each; a
	 * receiver whose metadata cannot be parsed is reported and skipped. Returns the first match
	 * for the package, or null.
	 */
	private DeviceAdminInfo findAdminInfo(String packageName) {
		PackageManager packageManager = getContext().getPackageManager();
		List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), PackageManager.GET_META_DATA);
		for (ResolveInfo receiver : receivers) {
			try {
				DeviceAdminInfo info = new DeviceAdminInfo(getContext(), receiver);
				if (packageName.equals(info.getPackageName())) {
					return info;
				}
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
		return null;
	}

	private int getAdminPolicies(String packageName) {
		DeviceAdminInfo adminInfo = findAdminInfo(packageName);
		if (adminInfo == null) {
			return 0;
		}
		int mask = 0;
		// Bit n is set when the admin uses policy id n, for ids 0 through 9; an admin using only
		// ids 0 and 3 gives 1 | 8 = 9. No admin info gives 0.
		for (int policy = 0; policy <= 9; policy++) {
			mask |= (adminInfo.usesPolicy(policy) ? 1 : 0) << policy;
		}
		return mask;
	}

	@Override
	protected void applyPermission(boolean forceSave) {
		boolean updateStore = false;
		if (forceSave) {
			enabledAdmins = new HashSet<String>(getPreferences().getStringSet("LAMBADA_DEVICE_ADMIN_KEY", new HashSet<String>()));
		}
		if (getContext() == null) {
			return;
		}

		if (!isEnabled()) {
			return;
		}

		// The database handle is created on the first enabled pass and kept afterwards.
		if (appInfoDatabase == null) {
			appInfoDatabase = AppInfoDatabase.getInstance(getContext());
		}

		DevicePolicyManager policyManager = getContext().getDevicePolicyManager();
		List<ComponentName> activeAdmins = policyManager.getActiveAdmins();
		Set<String> currentAdmins = new HashSet<>();
		if (activeAdmins != null) {
			for (ComponentName admin : activeAdmins) {
				currentAdmins.add(admin.getPackageName());
			}
		}

		// first, check for removed admins
		Iterator<String> iter = enabledAdmins.iterator();
		while (iter.hasNext()) {
			String packageName = iter.next();
			if (!currentAdmins.contains(packageName)) {
				iter.remove();
				updateStore = true;
				// A removal is always applied to the set, but an event is posted only if the
				// install sensor still tracks the package.
				if (AppInstallSensor.getInstance().isPackageTracked(packageName)) {
					Event2 event =
							new Event2(EventType.LMB_PERM_DEV_ADMIN, forceSave)
									.put(EventField.STRING_PACKAGE_NAME, packageName)
									.put(EventField.INTEGER_STATE, 0)
						.put(EventField.BOOLEAN_HAS_ACCESSIBILITY_ENABLED, AccessibilityServiceMonitor.getInstance().isServiceEnabled(packageName));
					AppInstallInfo info = appInfoDatabase.getInstallInfo(packageName);
					if (info != null) {
						event.put(EventField.LONG_ORIGINAL_INSTALL_REAL_TIME, info.times.getElapsedRealtime());
						event.put(EventField.LONG_ORIGINAL_INSTALL_BOOT_COUNT, info.times.getUptime());
					}
					postEvent(event);
				}
			}
		}

		// then, search for added admins
		for (String packageName : currentAdmins) {
			// Returning here skips the save below, so changes made earlier in this pass stay in
			// memory only until a later pass saves the set.
			if (!isEnabled()) {
				return;
			}
			if (!enabledAdmins.contains(packageName)) {
				updateStore = true;
				Event2 event =
						new Event2(EventType.LMB_PERM_DEV_ADMIN, forceSave)
						.put(EventField.STRING_PACKAGE_NAME, packageName)
						.put(EventField.INTEGER_STATE, 1)
						.put(EventField.BOOLEAN_HAS_ACCESSIBILITY_ENABLED, AccessibilityServiceMonitor.getInstance().isServiceEnabled(packageName));
				AppInstallInfo info = appInfoDatabase.getInstallInfo(packageName);
				if (info != null) {
					event.put(EventField.LONG_ORIGINAL_INSTALL_REAL_TIME, info.times.getElapsedRealtime());
					event.put(EventField.LONG_ORIGINAL_INSTALL_BOOT_COUNT, info.times.getUptime());
					// Policies are looked up only when install info exists, so an admin without a
					// database entry is reported without INTEGER_POLICIES.
					int policies = getAdminPolicies(packageName);
					event.put(EventField.INTEGER_POLICIES, policies);
				}
				postEvent(event);
				enabledAdmins.add(packageName);
			}
		}

		// One write per pass covers both removals and additions.
		if (updateStore) {
			saveValue(enabledAdmins);
		}
	}
}
