/*
 * Tracks the package that answers the home intent and posts LMB_PERM_DEFAULT_LAUNCHER when it
 * differs from the stored one. updateLifecycle refreshes currentLauncher, which isLauncher
 * compares against, before handing off to the superclass. applyPermission resolves again and
 * compares with storedLauncher, the saved value reloaded when forceSave is set. resolveLauncher
 * keeps lastKnownLauncher so that an "android" or empty answer does not count as a change.
 */
package app.defaults;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;

import java.util.Arrays;
import java.util.HashSet;

public class DefaultLauncher extends PermissionSensor {

	private static DefaultLauncher instance;
	private String currentLauncher = "";
	private String storedLauncher = "";
	/**
	 * null until the first resolution; after that, the last package accepted as the launcher.
	 */
	private String lastKnownLauncher = null;

	private DefaultLauncher() {
		super(new HashSet<>(Arrays.asList(EventType.LMB_PERM_DEFAULT_LAUNCHER)), "LAMBADA_DEFAULT_LAUNCHER_KEY");
	}

	private String resolveLauncher(AppContext context) {
		if (context == null) {
			return "";
		}
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);
		if (resolveInfo == null) {
			return "";
		}

		String packageName = null;
		if (resolveInfo.activityInfo != null) {
			packageName = resolveInfo.activityInfo.packageName;
			// The first result is accepted as-is; later an "android" or empty answer is replaced
			// by the last accepted package. Example: first "x.home", then "android" returns
			// "x.home".
			if (lastKnownLauncher == null) {
				lastKnownLauncher = packageName;
			} else if (packageName.equals("android") || packageName.equals("")) {
				packageName = lastKnownLauncher;
			} else {
				lastKnownLauncher = packageName;
			}
		}
		// Returns null when the resolved entry has no activityInfo.
		return packageName;
	}

	public synchronized static DefaultLauncher getInstance() {
		if (instance == null) {
			instance = new DefaultLauncher();
		}
		return instance;
	}

	@Override
	protected void applyPermission(boolean forceSave) {
		if (forceSave) {
			storedLauncher = getPreferences().getString("LAMBADA_DEFAULT_LAUNCHER_KEY", "");
		}
		if (!isEnabled()) {
			return;
		}

		// This local shadows the field of the same name; the field is only set in updateLifecycle.
		String currentLauncher = resolveLauncher(getContext());

		if (!storedLauncher.equals(currentLauncher)) {
			postEvent(new Event2(EventType.LMB_PERM_DEFAULT_LAUNCHER, forceSave)
					.put(EventField.STRING_PACKAGE_NAME, currentLauncher).put(EventField.STRING_OLD_VALUE, storedLauncher));
			storedLauncher = currentLauncher;
			saveValue(currentLauncher);
		}
	}

	public boolean isLauncher(String packageName) {
		if (packageName == null) {
			return false;
		}
		return packageName.equals(currentLauncher);
	}

	@Override public void updateLifecycle(AppContext context) {
		// Set before calling the superclass so the value is already current when it runs.
		this.currentLauncher = resolveLauncher(context);
		super.updateLifecycle(context);
	}
}
