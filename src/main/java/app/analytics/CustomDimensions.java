/*
 * Keeps a small set of numbered dimension values in a private preferences file, writing each only
 * when it changes, and forwards the upsell experiment variant to Firebase Analytics as a user
 * property. One lazily built instance, holding the application context, serves all callers through
 * getInstance. Each setter turns its input into a string and stores it under a fixed index.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CustomDimensions {
    private static CustomDimensions instance = null;
    private FirebaseAnalytics analytics;
    private SharedPreferences prefs;

    private CustomDimensions(Context context) {
        this.prefs = context.getSharedPreferences("custom_dimensions", 0);
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * An index of 0 or below gives the empty key, which storeDimension treats as skip. Indexes
     * above 20 still get a key and only log a notice, so 21 gives "&cd21".
     */
    private static String getDimensionKey(int index) {
        if (index < 1) {
            BDUtils.logDebug("customDimensions", "index (" + index + ") out of range for prefix &cd");
            return "";
        } else if (index <= 20) {
            return "&cd" + index;
        } else {
            BDUtils.logInfo("customDimensions", "index (" + index + ")might be out of range for prefix &cd");
            return "&cd" + index;
        }
    }

    private void storeDimension(int index, String value) {
        String dimensionKey = getDimensionKey(index);
        // A missing key reads as the sentinel, so the first value is written unless it equals that
        // sentinel. An unchanged value causes no write.
        if (TextUtils.isEmpty(dimensionKey) || TextUtils.equals(value, this.prefs.getString(dimensionKey, "undefined_custom_dimension"))) {
            return;
        }
        this.prefs.edit().putString(dimensionKey, value).apply();
    }

    public static CustomDimensions getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the instance never holds on to an activity.
            instance = new CustomDimensions(context.getApplicationContext());
        }
        return instance;
    }

    public void runUpsellExperiment(String variant) {
        BDUtils.logDebug("customDimensions", "runUpsellExperiment() variant = " + variant);
        this.analytics.setUserProperty("experiment_upsell_card", variant);
    }

    public void setAppConfig(String appConfig) {
        if (appConfig == null) {
            appConfig = "null";
        }
        storeDimension(8, appConfig);
    }

    public void setBundleId(String bundleID) {
        String value = "null";
        if (bundleID != null) {
            // Removes every occurrence of the fixed package prefix, so that prefix followed by
            // "vpn" is stored as "vpn". A null id is stored as the text "null".
            value = bundleID.replace("com.lantavia.", "");
        }
        storeDimension(4, value);
    }

    public void setDaysLeft(int daysLeft) {
        storeDimension(2, Integer.toString(daysLeft));
    }

    public void setIpmId(int ipmID) {
        storeDimension(5, Integer.toString(ipmID));
    }

    public void setType(String type) {
        String value = "null";
        if (type != null) {
            value = type;
        }
        storeDimension(3, value);
    }
}
