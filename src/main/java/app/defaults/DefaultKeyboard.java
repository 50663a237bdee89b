/*
 * Watches the secure setting that names the default input method and posts
 * LMB_PERM_DEFAULT_KEYBOARD when the keyboard package changes. On grant it reads the setting once
 * with forceSave true, then registers a ContentObserver on that setting so later changes arrive
 * through onChange with forceSave false. On revoke the observer is unregistered. The inherited
 * applyPermission is empty and onUpdate only clears updatePending, so all reporting goes through
 * the setting reads.
 */
package app.defaults;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;
import reporting.ErrorReporter;

import java.util.Arrays;
import java.util.HashSet;

public class DefaultKeyboard extends PermissionSensor {

	private static DefaultKeyboard instance;
	private String lastKeyboard = "";
	private SettingObserver observer;

	private DefaultKeyboard() {
		super(new HashSet<>(Arrays.asList(EventType.LMB_PERM_DEFAULT_KEYBOARD)), "LAMBADA_DEFAULT_INPUT_KEY");
	}

	public synchronized static DefaultKeyboard getInstance() {
		if (instance == null) {
			instance = new DefaultKeyboard();
		}
		return instance;
	}

	@Override void applyPermission(boolean forceSave) {
		// empty override, not applicable
	}

	/**
	 * Queries the given settings URI and hands the cursor to readKeyboard only when that URI is
	 * the default input method one; the cursor is closed in finally even if reading throws.
	 */
	private void onSettingChanged(Uri uri, boolean forceSave) {
		AppContext context = getContext();
		if (context == null) {
			return;
		}

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				if (uri.equals(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD))) {
					readKeyboard(cursor, forceSave);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The string at column index 2 is taken as a component name of the form package/class, and
	 * only the part before the first slash is kept, so "p.ime/p.ime.Service" yields "p.ime".
	 */
	private void readKeyboard(Cursor cursor, boolean forceSave) {
		if (forceSave) {
			lastKeyboard = getPreferences().getString("LAMBADA_DEFAULT_INPUT_KEY", "");
		}
		// Rewinds to the first row because onSettingChanged already moved there; each row is
		// compared with lastKeyboard in turn, and each differing row posts its own event.
		cursor.moveToFirst();
		do {
			String keyboard = cursor.getString(2).split("/")[0];
			if (!lastKeyboard.equals(keyboard)) {
				postEvent(new Event2(
						EventType.LMB_PERM_DEFAULT_KEYBOARD,
						forceSave
				).put(EventField.STRING_PACKAGE_NAME, keyboard).put(EventField.STRING_OLD_VALUE, lastKeyboard));
				lastKeyboard = keyboard;
				saveValue(lastKeyboard);
			}
		} while (cursor.moveToNext());
	}

	/**
	 * register uses settingName, which only the two-argument constructor sets.
	 */
	private class SettingObserver extends ContentObserver {
		private String settingName;

		public SettingObserver(Handler ignored) {
			super(ignored);
		}

		public SettingObserver(Handler ignored, String settingName) {
			super(ignored);
			this.settingName = settingName;
		}

		public void register(ContentResolver resolver) {
			resolver.registerContentObserver(Settings.Secure.getUriFor(settingName), false ,this);
		}

		public void unregister(ContentResolver resolver) {
			resolver.unregisterContentObserver(this);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Changes seen by the observer never reload the stored value, unlike the first read in
			// onGranted.
			onSettingChanged(uri, false);
		}
	}

	/**
	 * Nothing is polled on update here; only the pending flag is cleared.
	 */
	@Override public synchronized void onUpdate() {
		updatePending = false;
	}

	@Override public void onGranted(AppContext context) {
		super.onGranted(context);
		// The current keyboard is read before the observer is registered, with forceSave true so
		// the stored value is loaded and compared first.
		onSettingChanged(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), true);
		// With a null Handler, ContentObserver calls onChange directly on the thread that delivers
		// the notification.
		observer = new SettingObserver(null, Settings.Secure.DEFAULT_INPUT_METHOD);
		observer.register(getContentResolver());
	}

	@Override public void onRevoked(AppContext context) {
		// Any failure while unregistering is reported, and the observer reference is dropped and
		// super.onRevoked runs either way.
		try {
			observer.unregister(getContentResolver());
		} catch(Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		observer = null;
		super.onRevoked(context);
	}
}
