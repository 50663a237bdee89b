/*
 * Tracks which package handles plain web links and posts an LMB_PERM_DEFAULT_BROWSER event
 * whenever it differs from the last recorded value. The inherited applyPermission hook reloads the
 * stored package when forceSave is set and resolves the current handler. On a change it posts the
 * new and old package and whether the new one has an accessibility service enabled. It then saves
 * the new value under the same preferences key it gives the superclass.
 */
package app.defaults;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;

import java.util.Arrays;
import java.util.HashSet;

public class DefaultBrowser extends PermissionSensor {

	private static DefaultBrowser instance;
	private String lastBrowser = "";

	private DefaultBrowser() {
		super(new HashSet<EventType>(Arrays.asList(EventType.LMB_PERM_DEFAULT_BROWSER)), "LAMBADA_DEFAULT_BROWSER_KEY");
	}

	private String resolveBrowser(AppContext context) {
		if (context == null) {
			return "";
		}
		// An http URI with no host is enough for resolveActivity to find the activity chosen for
		// web links; MATCH_DEFAULT_ONLY limits the match to activities that accept the default
		// category.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo != null && resolveInfo.activityInfo != null) {
			return resolveInfo.activityInfo.packageName;
		}
		return "";
	}

	public synchronized static DefaultBrowser getInstance() {
		if (instance == null) {
			instance = new DefaultBrowser();
		}
		return instance;
	}

	@Override
	protected void applyPermission(boolean forceSave) {
		// forceSave reloads the saved package, so the comparison below starts from what was stored
		// rather than from the in-memory value, which starts empty.
		if (forceSave) {
			lastBrowser = getPreferences().getString("LAMBADA_DEFAULT_BROWSER_KEY", "");
		}
		String currentBrowser = resolveBrowser(getContext());

		// The browser is resolved before this check but only used after it; when disabled, no
		// event is posted and lastBrowser keeps its value.
		if (!isEnabled()) {
			return;
		}

		if (!lastBrowser.equals(currentBrowser)) {
			postEvent(new Event2(EventType.LMB_PERM_DEFAULT_BROWSER, forceSave)
					.put(EventField.STRING_PACKAGE_NAME, currentBrowser)
					.put(EventField.STRING_OLD_VALUE, lastBrowser)
					.put(EventField.BOOLEAN_HAS_ACCESSIBILITY_ENABLED, AccessibilityServiceMonitor.getInstance().isServiceEnabled(currentBrowser)));
			lastBrowser = currentBrowser;
			saveValue(lastBrowser);
		}
	}
}
