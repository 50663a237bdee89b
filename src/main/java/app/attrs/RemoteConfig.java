/*
 * Reads Firebase Remote Config values by key through a lazily created singleton and keeps a set of
 * Tickable listeners that notifyListeners ticks on demand.
 */
package app.attrs;

import java.util.Collection;
import java.util.HashSet;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.events.contract.KeyValueStore;
import app.events.contract.Tickable;

/**
 * Used to manage the firebase configuration
 */
public class RemoteConfig implements KeyValueStore {

    private static RemoteConfig instance;
    /**
     * A HashSet, so adding the same listener twice keeps one entry and it ticks once per notify.
     */
    private Collection<Tickable> listeners = new HashSet<>();

    private RemoteConfig() {
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null)
            instance = new RemoteConfig();
        return instance;
    }

    public void notifyListeners() {
        for (Tickable listener : listeners)
            listener.tick();
    }

    /**
     * Returns the key's boolean config value, not whether the key exists.
     */
    @Override
    public boolean contains( String val) {
        return FirebaseRemoteConfig.getInstance().getBoolean(val);
    }

    @Override
    public long getSize( String val) {
        return FirebaseRemoteConfig.getInstance().getLong(val);
    }

    public void addListener(Tickable listener) {
        this.listeners.add(listener);
    }

    /**
     * Parses the string value; a value that is not an integer, such as "1.5" or "abc", yields 0.
     */
    public int getInt( final String val) {
        try {
            return Integer.parseInt(FirebaseRemoteConfig.getInstance().getString(val));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString( String val) {
        return FirebaseRemoteConfig.getInstance().getString(val);
    }

    public void removeListener(Tickable listener) {
        this.listeners.remove(listener);
    }
}
