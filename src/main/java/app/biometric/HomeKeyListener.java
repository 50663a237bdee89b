package app.biometric;

/**
 * Told by HomeKeyWatcher when the Home key is pressed.
 */
public interface HomeKeyListener {
    void onHomeKey();
}
