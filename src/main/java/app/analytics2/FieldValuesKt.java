/*
 * Turns SubscriptionManager and package queries into the string labels stored in CommonFields.
 */
package app.analytics2;

import android.content.Context;

import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.SharedUtils;

import kotlin.jvm.internal.Intrinsics;

public final class FieldValuesKt {
    public static final String subscriptionTypeOf(SubscriptionManager subscriptionManager, String appId) {
        Intrinsics.checkNotNullParameter(subscriptionManager, "subscriptionManager");
        Intrinsics.checkNotNullParameter(appId, "appId");
        String subscriptionType = subscriptionManager.getType(appId);
        String result;
        // Positive remaining days return the raw type; zero or fewer prefix it with "invalid_".
        // For example, type "trial" at 0 days gives "invalid_trial", and a null type gives plain
        // "invalid".
        if (subscriptionManager.getRemainingDays(appId) > 0) {
            // With days remaining, a null type makes this Kotlin check throw instead of returning
            // null.
            Intrinsics.checkNotNullExpressionValue(subscriptionType, "subscriptionType");
            result = subscriptionType;
        }else{
        	result = subscriptionType == null ? "invalid" : Intrinsics.stringPlus("invalid_", subscriptionType);
        }
        return result;
    }

    public static final String osTypeOf(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Installation is checked first, so isSystemApp is only queried for a package that is
        // present.
        boolean installed = SharedUtils.isAppInstalled(context, packageName);
        // Reports "Android Go" only when the given package is installed as a system app. Every
        // other case reports "Android".
        return installed && SharedUtils.isSystemApp(context, packageName) ? "Android Go" : "Android";
    }

    public static final String subscriptionLevelOf(SubscriptionManager subscriptionManager, String appId) {
        Intrinsics.checkNotNullParameter(subscriptionManager, "subscriptionManager");
        Intrinsics.checkNotNullParameter(appId, "appId");
        String licenseKey = subscriptionManager.getLevel(appId);
        // A missing level is reported as "invalid" rather than null.
        return licenseKey == null ? "invalid" : licenseKey;
    }
}
