package app.dashboard2;

import java.util.Map;

/**
 * Preferences abstraction
 */
public interface PreferenceStore extends Cloneable {

	/**
	 * Must be called before any other access; the shared-preferences implementation checks for a
	 * loaded file on every call.
	 */
	void loadFrom(String fName);

	boolean contains(String key);

	void clear();

	Map<String, ?> getAll();

	boolean getBoolean(String key, boolean defValue);

	int getInt(String key, int defValue);

	String getString(String key, String defValue);

	void putBoolean(String key, boolean value);

	void putInt(String key, int value);

	void putString(String key, String value);

	/**
	 * The returned copy may need loadFrom again before use.
	 */
	PreferenceStore copy();
}
