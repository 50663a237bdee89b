package com.lantavia.lambada.shared.context;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

import reporting.ErrorReporter;

/**
 * SharedPreferences whose reads never throw: a value stored under the key with another type is
 * reported and the default is returned instead.
 */
public class SafeSharedPreferences implements SharedPreferences {

    private final SharedPreferences preferences;

    public SafeSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Override
    public String getString(String key, String defValue) {
        try {
            return preferences.getString(key, defValue);
        } catch (ClassCastException e) {
            ErrorReporter.getInstance().report(e);
            return defValue;
        }
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        try {
            return preferences.getStringSet(key, defValues);
        } catch (ClassCastException e) {
            ErrorReporter.getInstance().report(e);
            return defValues;
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        try {
            return preferences.getInt(key, defValue);
        } catch (ClassCastException e) {
            ErrorReporter.getInstance().report(e);
            return defValue;
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        try {
            return preferences.getLong(key, defValue);
        } catch (ClassCastException e) {
            ErrorReporter.getInstance().report(e);
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        try {
            return preferences.getFloat(key, defValue);
        } catch (ClassCastException e) {
            ErrorReporter.getInstance().report(e);
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        try {
            return preferences.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            ErrorReporter.getInstance().report(e);
            return defValue;
        }
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Editor edit() {
        return preferences.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
