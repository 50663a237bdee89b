package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Firebase Analytics' FirebaseAnalytics: there is no Google Analytics back end (nor
 * Play services) here, so the user properties and events the app sets are kept for the process and
 * written to Logcat instead of being uploaded.
 */
public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        Log.d(TAG, "user property " + name + " = " + value);
    }

    public void logEvent(String name, Bundle params) {
        events.add(name);
        Log.d(TAG, "event " + name + " " + params);
    }

    /** The user properties set so far (what the back end would hold for this user). */
    public Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    /** The names of the events logged so far, oldest first. */
    public List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
