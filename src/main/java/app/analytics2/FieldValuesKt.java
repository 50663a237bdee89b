package app.analytics2;

import android.content.Context;

import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.SharedUtils;

import app.util.l_2;

public final class FieldValuesKt {
    /**
     * The product version is returned unchanged while days remain. Zero or negative days left
     * count as expired: no version gives "invalid", otherwise an "invalid_" form of the version.
     */
    public static final String subscriptionTypeOf(SubscriptionManager subscriptionManager, String appId) {
        l_2.f(subscriptionManager, "subscriptionManager");
        l_2.f(appId, "appId");
        String subscriptionType = subscriptionManager.getProductVersion(appId);
        String result;
        if (subscriptionManager.getDaysLeft(appId) > 0) {
            l_2.e(subscriptionType, "subscriptionType");
            result = subscriptionType;
        }else{
        	result = subscriptionType == null ? "invalid" : l_2.l("invalid_", subscriptionType);
        }
        return result;
    }

    public static final String osTypeOf(Context context, String packageName) {
        l_2.f(context, "context");
        l_2.f(packageName, "packageName");
        boolean enabled = SharedUtils.isPackageEnabled(context, packageName);
        // Reports "Android Go" only when the given package is both enabled and debuggable. Every
        // other case reports "Android".
        return enabled && SharedUtils.isAppDebuggable(context, packageName) ? "Android Go" : "Android";
    }

    public static final String subscriptionLevelOf(SubscriptionManager subscriptionManager, String appId) {
        l_2.f(subscriptionManager, "subscriptionManager");
        l_2.f(appId, "appId");
        String licenseKey = subscriptionManager.getLicenseKey(appId);
        // A missing license key is reported as "invalid" rather than null.
        return licenseKey == null ? "invalid" : licenseKey;
    }
}
