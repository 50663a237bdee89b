package language;

/**
 * Told the device language after it changed.
 */
public interface LanguageChangeListener {
    void onChanged(String newLanguage);
}
