/*
 * Builds the PendingIntents that fire when a notification is dismissed, and on receipt records
 * "closed" analytics events. createPendingIntent packs feature, subfeature and optional key/value
 * pairs into a "dismiss_notification" broadcast limited to this package. onReceive turns the pairs
 * back into map entries for the tracker. Three other actions cover browser, device-state and offer
 * notifications, and each has its own event rules. register creates a new receiver on every call
 * and keeps no reference to it.
 */
package com.lantavia.security.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bd.android.connect.login.LoginSession;
import com.lantavia.security.AppConfig;
import com.lantavia.security.ec.AnalyticsTracker;

import app.attrs.AppServices;
import app.cloud.Hashing;
import app.referral.model.ReferralOffer;
import app.share.CardPromoManager;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public class DismissNotificationReceiver extends BroadcastReceiver {
    /**
     * Needed because the varargs parameter has a generic type; the array is only read to copy its
     * pairs into a map.
     */
    @SafeVarargs
    public static PendingIntent createPendingIntent(Context context, String feature, String subFeature, Map.Entry<String, String>... data) {
        Intent intent = new Intent("dismiss_notification");
        intent.setPackage(context.getPackageName());
        intent.putExtra("feature", feature);
        intent.putExtra("subfeature", subFeature);
        // The extra is added only when pairs are passed, so the receiver's hasExtra check skips
        // the conversion for plain dismissals.
        if (data != null && data.length > 0) {
            HashMap<String, String> map = new HashMap<>();
            for(Map.Entry<String, String> entry : data) {
                map.put(entry.getKey(), entry.getValue());
            }
            intent.putExtra("KARMA_EXTRA_DATA", map);
        }
        // The request code comes from the concatenated strings, so "referral" + "available" hashes
        // "referralavailable". With the update-current flag, the same pair reuses and refreshes
        // one PendingIntent. Splits such as "ab"+"c" and "a"+"bc" give the same code.
        return PendingIntent.getBroadcast(context, Hashing.stringHash(feature + subFeature), intent, AppConfig.PendingIntentFlags.updateCurrentFlag);
    }

    private boolean isReferralAvailable(Intent intent) {
        // True only when both extras match these exact values; in that case onReceive also records
        // the referral campaign.
        return "referral".contentEquals(intent.getStringExtra("feature"))
                && "available".contentEquals(intent.getStringExtra("subfeature"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        String action = intent.getAction();
        if (action == null)
            return;

        switch (action) {
            case "dismiss_notification":
                String feature = intent.getStringExtra("feature");
                String subfeature = intent.getStringExtra("subfeature");
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                AbstractMap.Entry<String, String>[] extraArgs = null;
                if (intent.hasExtra("KARMA_EXTRA_DATA")) {
                    // The map is rebuilt into an array sized to its entry count, so toArray fills
                    // that array in place instead of allocating a new one.
                    HashMap<String, String> hashMap = (HashMap<String, String>) intent.getSerializableExtra("KARMA_EXTRA_DATA");
                    extraArgs = new Map.Entry[hashMap.size()];
                    hashMap.entrySet().toArray(extraArgs);
                }
                // extraArgs stays null when the intent carried no pairs, and the event is then
                // tracked with no extra arguments.
                tracker.trackEvent(feature, subfeature, "closed", false, extraArgs);

                // The referral campaign is recorded only after the event is tracked, and only if
                // an offer is active; otherwise nothing more happens.
                if (isReferralAvailable(intent)) {
                    ReferralOffer offer = AppServices.getReferral().getActiveOffer();
                    if (offer != null) {
                        CardPromoManager.setReferralCampaign(offer.getCampaignId());
                    }
                }
                break;
            case "ACTION_DISMISS_BROWSER_NOTIFICATION":
                AppServices.getBrowserProtection().clearUnsupportedBrowserNotification();
                AnalyticsTracker.getInstance().trackEvent("web_protection", "unsupported_browser_notif", "closed", false);
                break;
            case "ACTION_DISMISS_NOTIFICATION_DEVICE_STATE":
                String extraLabel = intent.getStringExtra("ANALYTICS_LABEL_DISMISS_NOTIFICATION");

                // The two checks are independent, so one intent that carries both the label and
                // the feature extras logs two events.
                if ("no_internet_unknown_sources_on".equals(extraLabel))
                    AnalyticsTracker.getInstance().trackEvent("device_state", "no_internet_unknown_sources_on", "closed", false);

                if (intent.hasExtra("feature") && intent.hasExtra("subfeature"))
                    AnalyticsTracker.getInstance().trackEvent(intent.getStringExtra("feature"), intent.getStringExtra("subfeature"), "closed", false);

                break;
            case "ACTION_DISMISS_OFFER_NOTIFICATION":
                String label = intent.getStringExtra("ANALYTICS_LABEL_DISMISS_NOTIFICATION");
                // With no label, this action records nothing.
                if (label != null) {
                    // A non-GDPR label is tracked only for a logged-in user, with campaign "trial"
                    // or "renew" taken from the trial state. A "GDPR" label is tracked whatever
                    // the login state and with no campaign.
                    if (!"GDPR".equals(label)) {
                        if (LoginSession.isLoggedIn())
                            AnalyticsTracker.getInstance().trackEvent("upsell", label, "closed", false, new AbstractMap.SimpleImmutableEntry<>("campaign", AppServices.getSettings().isTrialActive() ? "trial" : "renew"));
                    }
                    else {
                        AnalyticsTracker.getInstance().trackEvent("upsell", label, "closed", false);
                    }
                }
                break;
        }
    }

    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_DISMISS_NOTIFICATION_DEVICE_STATE");
        intentFilter.addAction("ACTION_DISMISS_BROWSER_NOTIFICATION");
        intentFilter.addAction("ACTION_DISMISS_OFFER_NOTIFICATION");
        intentFilter.addAction("dismiss_notification");

        // Each call registers a new receiver instance, so calling it twice gives two receivers and
        // every matching broadcast is handled twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(new DismissNotificationReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(new DismissNotificationReceiver(), intentFilter);
    }
}
