/*
 * Reads the Play install referrer and stores what it carries. start opens a client,
 * ReferrerConnectionListener passes the details back through onReferrerDetails, and handleReferrer
 * saves the click and install times, parses campaign fields, marks the referrer handled and closes
 * the client. The client sits in a static field that the listener and endConnection both read, so
 * connectReferrer must run before either.
 */
package app.attrs;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;
import com.lantavia.security.BDApplication;

import app.activityresult.AuthToken;
import app.notifications.ProtectionStatusReport;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

import kotlin.text.StringsKt;

public final class ReferrerTracker {
    public static final ReferrerTracker INSTANCE = new ReferrerTracker();
    /**
     * Set only by connectReferrer; endConnection and the listener throw
     * UninitializedPropertyAccessException while it is still null.
     */
    private static InstallReferrerClient referrerClient;

    private ReferrerTracker() {
    }

    /**
     * A null response leaves everything unsaved and the connection open.
     */
    private final void handleReferrer(ReferrerDetails response) {
        if (response == null) {
            return;
        }

        String responseString = response.getInstallReferrer();
        Intrinsics.checkNotNullExpressionValue(responseString, "response.installReferrer");
        long referrerClickTime = response.getReferrerClickTimestampSeconds();
        long appInstallTime = response.getInstallBeginTimestampSeconds();

        // Log them for debugging
        BDUtils.logInfo("InstallReferrer",  "Install referrer info:" +
                "\nUrl length: " + responseString.length() +
                " \nClick time: " + referrerClickTime +
                " \nInstall time: " + appInstallTime +
                " \nHasUsedInstantApp: " + response.getGooglePlayInstantParam());

        applyUtmParams(responseString);

        AppSettings
                .getInstance()
                .setInstallReferrerClickTime(referrerClickTime);
        AppSettings
                .getInstance()
                .setInstallTime(appInstallTime);
        // Once set, connectReferrer returns at once on every later start, so the referrer is
        // processed a single time.
        AppSettings
                .getInstance()
                .setReferrerHandled();

        // Called after the handled flag is set, on both this path and the SecurityException path
        // in start.
        ProtectionStatusReport.reconcileVpnState();

        endConnection();
    }

    /**
     * Splits the referrer on '&' and checks each piece by substring, so one piece can match
     * several keys. For example "utm_source=google&utm_campaign=spring_upsell" stores source
     * google and campaign spring_upsell and sets the upsell flag because the campaign contains
     * upsell.
     */
    private final void applyUtmParams(String res) {
        // Without utm_source anywhere in the referrer no field is parsed, including promo_campaign
        // and token.
        if (StringsKt.contains(res, "utm_source", false)) {
            for (String attribute : StringsKt.split(res, new char[]{'&'}, false, 0)) {
                if (StringsKt.contains(attribute, "utm_source", false)) {
                    String utmSourceValue = extractUtmValue(attribute);
                    AppSettings.getInstance().setUtmSource(utmSourceValue);
                }
                if (StringsKt.contains(attribute, "utm_medium", false)) {
                    String utmMediumValue = extractUtmValue(attribute);
                    AppSettings.getInstance().setUtmMedium(utmMediumValue);
                }
                if (StringsKt.contains(attribute, "utm_campaign", false)) {
                    String utmCampaignValue = extractUtmValue(attribute);

                    AppSettings.getInstance().setUtmCampaign(utmCampaignValue);
                    if (utmCampaignValue != null && StringsKt.contains(utmCampaignValue, "upsell", false)) {
                        AppSettings.getInstance().setUpsellCampaign(Boolean.TRUE);
                    }
                }

                if (StringsKt.contains(attribute, "promo_campaign", false)) {
                    // Takes everything after the first '='; with no '=' indexOf gives -1, so the
                    // whole piece is used. Unlike the utm fields this value is not truncated.
                    String bootstrapToken = attribute.substring(StringsKt.indexOf(attribute, '=', 0, false) + 1);
                    if (!TextUtils.isEmpty(bootstrapToken)) {
                        AppSettings.getInstance().setBootstrapToken(bootstrapToken);
                        BDUtils.logInfo("InstallReferrer", "Got bootstrap token");
                    }
                }

                // Matches any piece whose text contains token, whatever its key.
                if (StringsKt.contains(attribute, "token", false)) {
                    String autologinToken = attribute.substring(StringsKt.indexOf(attribute, '=', 0, false) + 1);
                    if (!TextUtils.isEmpty(autologinToken)) {
                        // The old sticky AuthToken is removed before posting, so a subscriber
                        // registering later receives only the newest token.
                        EventBus.getDefault().removeStickyEvent(AuthToken.class);
                        EventBus.getDefault().postSticky(new AuthToken(autologinToken));
                        BDUtils.logInfo("InstallReferrer", "Got autologin token");
                    }
                }
            }
        }
    }

    /**
     * Skipped once the referrer is handled; otherwise builds a fresh client, stores it for the
     * listener and starts connecting.
     */
    private final void connectReferrer(Context context) {
        if (AppSettings.getInstance().isReferrerHandled()) {
            return;
        }
        // An upgrade (version status 2) skips the lookup without marking the referrer handled.
        if (SharedUtils.getAppVersionStatus(context) == 2) {
            return;
        }
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        Intrinsics.checkNotNullExpressionValue(client, "newBuilder(context).build()");
        referrerClient = client;
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("referrerClient");
            client = null;
        }
        client.startConnection(new ReferrerConnectionListener());
    }

    private final void endConnection() {
        InstallReferrerClient installReferrerClient = referrerClient;
        if (installReferrerClient == null) {
            Intrinsics.throwUninitializedPropertyAccessException("referrerClient");
            installReferrerClient = null;
        }
        installReferrerClient.endConnection();
    }

    /**
     * A SecurityException from connecting is reported and the referrer is marked handled anyway,
     * so later starts do not try again; the VPN state is still reconciled as on success.
     */
    public final void start(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            connectReferrer(context);
        } catch (SecurityException e) {
            BDApplication.errorReporter.report(e);

            AppSettings.getInstance().setReferrerHandled();
            ProtectionStatusReport.reconcileVpnState();
        }
    }

    /**
     * Returns the text after the first '=', cut to at most 80 characters, or null when that text
     * is empty. For example a 100-character value keeps its first 80, and "utm_medium=" gives
     * null.
     */
    public final String extractUtmValue(String utm) {
        Intrinsics.checkNotNullParameter(utm, "utm");

        BDUtils.logInfo("InstallReferrer", "Got utm field: " + utm);
        String value = utm.substring(StringsKt.indexOf(utm, '=', 0, false) + 1);
        if (!TextUtils.isEmpty(value)) {
            int maxSaveDataLength = 80;
            if (value.length() <= 80) {
                maxSaveDataLength = value.length();
            }
            if (maxSaveDataLength != value.length()) {
                value = value.substring(0, maxSaveDataLength);
                Intrinsics.checkNotNullExpressionValue(value, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            }
            return value;
        }
        return null;
    }

    // Accessors used by ReferrerConnectionListener.
    public static final void disconnectReferrer(ReferrerTracker tracker) {
        tracker.endConnection();
    }

    public static final InstallReferrerClient getReferrerClient() {
        return referrerClient;
    }

    public static final void onReferrerDetails(ReferrerTracker tracker, ReferrerDetails details) {
        tracker.handleReferrer(details);
    }
}
