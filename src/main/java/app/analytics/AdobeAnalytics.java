/*
 * Wraps the Adobe mobile SDK behind static calls that do nothing unless the
 * AppConfig.hasAdobeAnalytics flag is on and init has set the shared initialized flag. init must
 * therefore run before URL tagging, lifecycle collection or state tracking take effect.
 * setPrivacyStatus is the one call that reaches the SDK without either check. trackState turns a
 * module and a state into a page name plus context data, and syncs the visitor identity before
 * each hit.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.adobe.mobile.Visitor;
import com.adobe.mobile.VisitorID;
import com.bd.android.connect.login.LoginManager;
import com.bd.android.shared.BDUtils;
import com.lantavia.security.AppConfig;

import java.util.HashMap;

public class AdobeAnalytics {
    /**
     * Set only by init and never cleared here; every guarded method reads it.
     */
    private static boolean initialized = false;

    public static String appendMarketingParams(String url) {
        if (AppConfig.hasAdobeAnalytics && initialized) {
            BDUtils.logDebug("LogAdobeAnalytics", "AdobeAnalytics.getVisitorMarketingURL()");
            // Returns the URL with the SDK's visitor identifiers appended; in every other case the
            // input comes back unchanged.
            return Visitor.appendToURL(url);
        }
        return url;
    }

    public static void init(Context context) {
        if (AppConfig.hasAdobeAnalytics) {
            BDUtils.logDebug("LogAdobeAnalytics", "AdobeAnalytics.init()");
            initialized = true;
            Config.setContext(context);
            // SDK debug logging follows the app's own debug flag and is only ever switched on
            // here, never off.
            if (BDUtils.debug) {
                Config.setDebugLogging(true);
            }
        }
    }

    public static void pauseCollecting() {
        if (AppConfig.hasAdobeAnalytics && initialized) {
            BDUtils.logDebug("LogAdobeAnalytics", "AdobeAnalytics.pauseCollect");
            Config.pauseCollectingLifecycleData();
        }
    }

    public static void setPrivacyStatus(boolean enabled) {
        // Maps true to opt-in and false to opt-out, and runs even when analytics is off or init
        // was never called.
        Config.setPrivacyStatus(enabled ? MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN : MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
    }

    public static void startCollecting(Activity activity) {
        // A null activity is ignored rather than passed to the SDK.
        if (!AppConfig.hasAdobeAnalytics || !initialized || activity == null) {
            return;
        }
        BDUtils.logDebug("LogAdobeAnalytics", "AdobeAnalytics.startCollect");
        Config.collectLifecycleData(activity);
    }

    public static void trackState(String module, String state) {
        if (AppConfig.hasAdobeAnalytics && initialized) {
            StringBuilder sb = new StringBuilder();
            sb.append("app:bms:");
            // The name is "app:bms:" plus the module, then ":" plus the state if the state is
            // non-empty. Module "scan" with state "done" gives "app:bms:scan:done", an empty
            // module with state "home" gives "app:bms::home", and both empty give "app:bms:".
            String part = "";
            sb.append(TextUtils.isEmpty(module) ? part : module);
            String prefix = sb.toString();
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(prefix);
            if (!TextUtils.isEmpty(state)) {
                part = ":" + state;
            }
            nameBuilder.append(part);
            String stateName = nameBuilder.toString();
            String fingerprint = LoginManager.getInstance().getFingerprint();
            HashMap hashMap = new HashMap();
            hashMap.put("a.name", stateName);
            hashMap.put("a.channel", "app");
            hashMap.put("a.p1", "bms");
            // Module and state get their own keys only when non-empty, while the name above keeps
            // an empty slot for a missing module.
            if (!TextUtils.isEmpty(module)) {
                hashMap.put("a.p2", module);
            }
            if (!TextUtils.isEmpty(state)) {
                hashMap.put("a.p3", state);
            }
            if (!TextUtils.isEmpty(fingerprint)) {
                hashMap.put("fingerprint", fingerprint);
            }
            BDUtils.logDebug("LogAdobeAnalytics", "AdobeAnalytics.trackState");
            BDUtils.logDebug("LogAdobeAnalytics", "State=" + stateName + " values=" + hashMap);
            // Only a null fingerprint marks the visitor as logged out; any non-null value is
            // synced as the authenticated "bd_id" identifier.
            if (fingerprint == null) {
                Visitor.syncIdentifiers(null, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_LOGGED_OUT);
            } else {
                Visitor.syncIdentifier("bd_id", fingerprint, VisitorID.VisitorIDAuthenticationState.VISITOR_ID_AUTHENTICATION_STATE_AUTHENTICATED);
            }
            Analytics.trackState(stateName, hashMap);
        }
    }
}
