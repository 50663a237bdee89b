package app.dashboard2;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.Map;

import androidx.core.util.Preconditions;

/**
 * Shared preferences implementation for {@link PreferenceStore}
 */
public class SharedPreferenceStore implements PreferenceStore {

	/**
	 * Held weakly so the store does not keep the context alive; loadFrom needs it to still be
	 * reachable.
	 */
	private WeakReference<Context> contextRef;
	private SharedPreferences prefs;

	public SharedPreferenceStore(Context context) {
		contextRef = new WeakReference<>(context);
	}

	@Override
	public PreferenceStore copy() {
		try {
			// The clone keeps the context reference but drops the loaded file, so the copy must
			// call loadFrom itself.
			SharedPreferenceStore ref = (SharedPreferenceStore)super.clone();
			ref.prefs = null;
			return ref;
		} catch (CloneNotSupportedException e) {
			// null is returned only if cloning is refused, which the Cloneable interface is meant
			// to rule out.
			return null;
		}
	}

	@Override
	public void loadFrom(String fName) {
		prefs = contextRef.get().getSharedPreferences(fName, Context.MODE_PRIVATE);
	}

	private SharedPreferences prefs() {
		// Every accessor routes through here, passing prefs and a message asking for the file to
		// be loaded first.
		return Preconditions.checkNotNull(prefs, "Prefs object can't be null, please consider call loadFrom(fName) first!");
	}

	@Override
	public boolean contains(String key) {
		return prefs().contains(key);
	}

	@Override
	public void clear() {
		// Writes use apply, so disk writes are asynchronous while reads see the new value at once.
		prefs().edit().clear().apply();
	}

	@Override
	public Map<String, ?> getAll() {
		return prefs().getAll();
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	@Override
	public int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	@Override
	public String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	@Override
	public void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	@Override
	public void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}
}
