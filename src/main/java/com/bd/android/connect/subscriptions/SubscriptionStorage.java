/*
 * Keeps per-app subscription state in the private "bd.subscriptions" preferences file, storing
 * each value under a fixed key prefix followed by the app id. Each app has license JSON, an int
 * status reason and a last-check time, and one set of app ids is shared by all apps. Parsed
 * Subscription objects are cached per app id: getSubscription fills the cache lazily, and
 * setSubscriptionJson re-parses the cached object in place. migrateLegacyPrefs moves older
 * un-suffixed keys under one app id, so reads for that id find nothing until it runs.
 */
package com.bd.android.connect.subscriptions;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.bd.android.shared.crash.ICrashReporter;

import time.Clock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class SubscriptionStorage {
    private static final String LICENSE_REASON_KEY = "PREF_LICENSE_STATUS_REASON";
    private static final String LICENSE_DATA_KEY = "PREF_LICENSE_DATA";
    private static final String LICENSE_CHECK_TIME = "PREF_LICENSE_LAST_CHECK";
    private static final String TAG = "c";
    /**
     * In-memory cache keyed by app id. It is only filled or updated by getSubscription and
     * setSubscriptionJson, and emptied by clear.
     */
    private Map<String, Subscription> licenses;
    private SharedPreferences prefs;

    SubscriptionStorage(Context context) {
        prefs = context.getSharedPreferences("bd.subscriptions", Context.MODE_PRIVATE);
        licenses = new HashMap<>();
    }

    /**
     * Returns "" when nothing is stored, so callers get an empty string rather than null.
     */
    private String readLicenseData(String appId) {
        String read = prefs.getString(LICENSE_DATA_KEY + appId, "");
        BDUtils.logDebug(TAG, "getLicense(" + appId + ") returns " + read.length() + " chars");
        return read;
    }

    /**
     * Wipes every key in the file, including the app id set. Subscription objects already handed
     * out keep their old values, because they are only dropped from the cache.
     */
    void clear() {
        prefs.edit().clear().apply();
        licenses.clear();
    }

    /**
     * The first read parses storage and caches the result even when empty. Later reads return the
     * cached object, which setSubscriptionJson updates in place.
     */
    Subscription getSubscription(String appId) {
        Subscription s = null;
        if (!licenses.containsKey(appId)) {
            s = new Subscription().parseJson(readLicenseData(appId));
            licenses.put(appId, s);
        }
        if (s == null) {
            s = licenses.get(appId);
        }
        // The crash-reporter log only runs when no Subscription could be produced for the id.
        ICrashReporter config = SharedUtils.getCrashReporter();
        if (config != null) {
            if (s == null) {
                config.log(
                        String.format(Locale.ENGLISH, "Subscription info is null!!! subscriptions "
                                + "app ids=%s", licenses.keySet().toString()));
            }
        }
        return s;
    }

    int getStatus(String appId) {
        // An empty id removes the bare reason key, the same key that migrateLegacyPrefs moves, and
        // reports ACTIVE_AFTER_UPDATE.
        if (TextUtils.isEmpty(appId)) {
            prefs.edit().remove(LICENSE_REASON_KEY).apply();
            return SubscriptionManager.ACTIVE_AFTER_UPDATE;
        }
        return prefs.getInt(LICENSE_REASON_KEY + appId, SubscriptionManager.ACTIVE_AFTER_UPDATE);
    }

    void updateLastCheckTime(String appId) {
        long time = Clock.now();
        prefs.edit().putLong(LICENSE_CHECK_TIME + appId, time).apply();
    }

    void setSubscriptionJson(String appId, String data) {
        // null removes data, check time and reason together. The cached object is reset through
        // parseJson(null), so holders of it see the change.
        if (data == null) {
            prefs.edit()
                    .remove(LICENSE_DATA_KEY + appId)
                    .remove(LICENSE_CHECK_TIME + appId)
                    .remove(LICENSE_REASON_KEY + appId)
                    .apply();
        } else {
            prefs.edit().putString(LICENSE_DATA_KEY + appId, data).apply();
        }
        // Creating the entry first means parseJson always runs on the cached object, even before
        // any getSubscription call.
        if (!licenses.containsKey(appId)) {
            licenses.put(appId, new Subscription());
        }
        licenses.get(appId).parseJson(data);
    }

    void setServerTime(String appId, long serverTimeInMillis) {
        // Without stored JSON there is nothing to stamp, so the call does nothing.
        String existingLicenseData = readLicenseData(appId);
        if (TextUtils.isEmpty(existingLicenseData)) {
            return;
        }
        try {
            // Writing back through setSubscriptionJson refreshes the cached object too. If the
            // stored JSON does not parse, preferences and cache stay as they were.
            JSONObject licenseJson = new JSONObject(existingLicenseData);
            licenseJson.put("server_time", serverTimeInMillis);
            setSubscriptionJson(appId, licenseJson.toString());
        } catch (JSONException e) {
        }
    }

    void migrateLegacyPrefs(String appId) {
        // For app id "abc", the value under "PREF_LICENSE_DATA" moves to "PREF_LICENSE_DATAabc"
        // and the old key is removed. Each of the three keys is moved only if present.
        if (prefs.contains(LICENSE_DATA_KEY)) {
            prefs.edit()
                    .putString(LICENSE_DATA_KEY + appId, prefs.getString(LICENSE_DATA_KEY, ""))
                    .remove(LICENSE_DATA_KEY)
                    .apply();
        }
        if (prefs.contains(LICENSE_REASON_KEY)) {
            prefs.edit()
                    .putInt(LICENSE_REASON_KEY + appId,
                            prefs.getInt(LICENSE_REASON_KEY, SubscriptionManager.ACTIVE_AFTER_UPDATE))
                    .remove(LICENSE_REASON_KEY)
                    .apply();
        }
        if (prefs.contains(LICENSE_CHECK_TIME)) {
            prefs.edit()
                    .putLong(LICENSE_CHECK_TIME + appId, prefs.getLong(LICENSE_CHECK_TIME, 0))
                    .remove(LICENSE_CHECK_TIME)
                    .apply();
        }
    }

    Set<String> getAppIds() {
        // Returns an empty set when no ids have been saved.
        return prefs.getStringSet("PREF_PRODUCTS_ID", new HashSet<String>());
    }

    long getLastCheckTime(String appId) {
        // 0 means never checked, or cleared by setSubscriptionJson(appId, null).
        return prefs.getLong(LICENSE_CHECK_TIME + appId, 0);
    }

    void setAppIds(Set<String> ids) {
        prefs.edit().putStringSet("PREF_PRODUCTS_ID", ids).apply();
    }

    void setStatus(String appId, int reason) {
        prefs.edit().putInt(LICENSE_REASON_KEY + appId, reason).apply();
    }
}
