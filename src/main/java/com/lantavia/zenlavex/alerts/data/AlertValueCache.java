/*
 * Holds one process-wide map from an alert key to the last category string recorded for it.
 * LambadaZenlaVex reads it when building an alert and writes it in updateCachedValue.
 */
package com.lantavia.zenlavex.alerts.data;

import java.util.HashMap;

final class AlertValueCache {
    private final HashMap<String, String> values;

    private static AlertValueCache instance = null;

    private AlertValueCache() {
        this.values = new HashMap<>();
    }

    static synchronized AlertValueCache getInstance() {
        if (instance == null) {
            instance = new AlertValueCache();
        }
        return instance;
    }

    String getValue(String key) {
        return values.get(key);
    }

    void putValue(String key, String cachedValue) {
        values.put(key, cachedValue);
    }
}
