/*
 * Reports the device display language through LMB_GLOBAL_LANGUAGE_CHANGED and remembers the last
 * value in its own preferences file. onGranted opens those preferences, loads the saved language,
 * posts one event with the current language right away, then registers a listener with the
 * language manager. Later listener callbacks post only when the language actually differs.
 * onRevoked removes the listener. saveLanguage needs prefs, so it works only after onGranted has
 * run.
 */
package app.defaults;

import android.content.SharedPreferences;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;
import language.LanguageChangeListener;
import app.evrovio.Logger;
import reporting.ErrorReporter;

import java.util.Arrays;
import java.util.HashSet;

public class DeviceLanguage extends BaseMonitor {

	private static DeviceLanguage instance;

	private DeviceLanguage() {
		super(new HashSet<>(Arrays.asList(EventType.LMB_GLOBAL_LANGUAGE_CHANGED)));
	}

	private final ErrorReporter errorReporter = ErrorReporter.getInstance();
	private final Logger logger = Logger.getInstance();
	private final String logTag = logger.getTag(this);

	protected String language;
	private SharedPreferences prefs;
	private LanguageListener languageListener;

	private void onLanguageChanged(String newLanguage) {
		// A value that differs from the saved one posts an event with old and new values and saves
		// the new one; the same value does nothing.
		if (!newLanguage.equals(language)) {
			postEvent(new Event2(EventType.LMB_GLOBAL_LANGUAGE_CHANGED, true)
					.put(EventField.STRING_OLD_VALUE, language)
					.put(EventField.STRING_NEW_VALUE, newLanguage));
			saveLanguage(newLanguage);
		}
	}

	private void checkLanguage(AppContext context) {
		String langId = context.getDisplayLanguage();
		// Posts unconditionally, even when the language matches the saved one, so every grant
		// produces an event; the old value is null when nothing was saved yet.
		postEvent(new Event2(EventType.LMB_GLOBAL_LANGUAGE_CHANGED, true).put(EventField.STRING_OLD_VALUE, language)
				.put(EventField.STRING_NEW_VALUE, langId));
		// A null language means nothing was saved yet, which also counts as a change.
		if (language == null || !language.equals(langId)) {
			saveLanguage(langId);
		}
	}

	public synchronized static DeviceLanguage getInstance() {
		if (instance == null) {
			instance = new DeviceLanguage();
		}
		return instance;
	}

	private String loadLanguage() {
		// Returns null when prefs is not set yet or nothing has been saved.
		return prefs != null ? prefs.getString("device_language", null) : null;
	}

	private void saveLanguage(String language) {
		this.language = language;
		prefs.edit().putString("device_language", language).apply();
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
	}

	@Override
	public void onGranted(AppContext context) {
		this.prefs = context.getPreferences("LAMBADA_DEVICE_LANGUAGE_SHARED_PREFERENCES");
		this.language = loadLanguage();
		this.languageListener = new LanguageListener();
		// If checkLanguage throws, the listener is not registered and the error is reported
		// instead.
		try {
			checkLanguage(context);
			context.getLanguageManager().addListener(languageListener);
		} catch (Exception e) {
			errorReporter.report(e);
		}
	}

	@Override
	public void onRevoked(AppContext context) {
		try {
			// Removal failures are reported, and the listener reference is dropped either way.
			context.getLanguageManager().removeListener(languageListener);
		} catch (Exception e) {
			errorReporter.report(e);
		}
		languageListener = null;
	}

	private class LanguageListener implements LanguageChangeListener {
		@Override
		public void onChanged(String newLanguage) {
			onLanguageChanged(newLanguage);
		}
	}
}
