/*
 * Holds app-wide build configuration as static fields that loadConfig fills from string and
 * boolean resources. Every field reads as null or false until loadConfig has run once with a
 * Context. Other code reads the public fields directly, while the three URL getters append
 * marketing parameters to the base URLs on each call. PendingIntentFlags picks PendingIntent flags
 * by API level, and allowedCodes is a preset list of integer codes.
 */
package com.lantavia.security;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.chilisecurity.security.R;
import app.analytics.AdobeAnalytics;
import com.squareup.phrase.Phrase;

import java.util.ArrayList;
import java.util.Arrays;

public final class AppConfig {

    public static boolean hasGCheckout = false;
    public static boolean hasAnalytics;
    public static boolean hasAdobeAnalytics;
    public static boolean hasCrashlytics;
    public static boolean isLogoVisible;
    public static boolean hasAccountVisible;
    public static boolean hasWhatsNewCard;
    public static boolean hasZenlaVex;
    public static boolean hasTsTrial;
    public static boolean hasShare;
    public static boolean hasPassManagerUpsell;
    public static String contactUrl;
    public static String centralUrl;
    private static String dipUrl;
    private static String contactUrlResolved;
    private static String centralUrlResolved;
    private static String dipUrlResolved;
    public static boolean hasAnonymousUsageReports;
    static boolean hasFreeScan;
    public static boolean anonymousReportsDefault;
    static boolean hasTrial;
    public static boolean hasActivationCode;
    public static boolean disableUploadSnapPhoto;
    protected static boolean checkForUpdates;
    public static boolean dryRunStatus;
    public static boolean hasWear;
    public static boolean hasVpn;
    public static boolean hasPoweredByLogo;
    public static boolean hasVpnUpsellTriggers;
    public static boolean hasDarkMode;
    public static boolean showExpiredNotification;
    public static boolean hasDipUpsellBanner;
    public static boolean hasSocialUrls;
    public static boolean hasRateUsCard;
    public static boolean hasAntiTheft;
    public static boolean hasAccountPrivacy;
    public static boolean hasSupportCommunity;
    public static String vpnExternalPartnerId;
    public static String fcmSenderId;
    public static String vpnPackageName;
    public static String vpnNewUrl;
    public static String connectAppId;
    public static String fullConnectAppId;
    public static String fullVpnAppId;
    public static String partnerId;
    public static String bundleNameStandalone;
    protected static String clientId;
    public static String loginWebviewAgent;
    public static String centralAppPackageName;
    public static String passwordManagerPackageName;
    public static String trialRedeemCode;
    public static boolean hasDipBannerAllLocales;

    /**
     * These flags are chosen once, when the class initializes. FLAG_IMMUTABLE exists only from API
     * 23 (M), so below that immutableFlag is 0. On API 23+, updateCurrentFlag is
     * FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; on API 21, for example, it is FLAG_UPDATE_CURRENT
     * alone.
     */
    public final static class PendingIntentFlags {
        public static int immutableFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?PendingIntent.FLAG_IMMUTABLE:0;
        public static int updateCurrentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag:PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Public and mutable ArrayList. contains() compares boxed Integers with equals, so contains(5)
     * is true and contains(7) is false.
     */
    public static final ArrayList<Integer> allowedCodes = new ArrayList<>(Arrays.asList(
            3,
            4,
            5,
            6,
            8,
            9
    ));

    /**
     * Must run before any field or URL getter is read. Calling it again re-reads every resource,
     * so string values reflect the Context's current configuration.
     */
    public static void loadConfig(Context context) {
        clientId = context.getString(R.string.CLIENT_ID);
        partnerId = context.getString(R.string.PARTNER_ID);
        connectAppId = context.getString(R.string.CONNECT_APP_ID);
        // Joins the partner id and app id with a dot, so partner "p" and id "c" give "p.c". It
        // relies on partnerId being assigned just above.
        fullConnectAppId = partnerId + "." + context.getString(R.string.CONNECT_APP_ID);
        fullVpnAppId = partnerId + "." + context.getString(R.string.VPN_APP_ID);
        fcmSenderId = context.getString(R.string.FCM_SENDER_ID);
        bundleNameStandalone = context.getString(R.string.BUNDLE_NAME_STANDALONE);
        trialRedeemCode = context.getString(R.string.TRIAL_REDEEM_CODE);
        centralAppPackageName = context.getString(R.string.CENTRAL_APP_PACKAGE_NAME);
        vpnPackageName = context.getString(R.string.VPN_PACKAGE_NAME);
        passwordManagerPackageName = context.getString(R.string.PASSWORD_MANAGER_PACKAGE_NAME);
        loginWebviewAgent = context.getString(R.string.LOGIN_WEBVIEW_AGENT);
        vpnExternalPartnerId = context.getString(R.string.vpn_external_partner_id);
        vpnNewUrl = "https://" + context.getString(R.string.VPN_NEW_URL);

        Resources res = context.getResources();
        // If getResources() returns null, every boolean flag keeps its previous value (false on
        // the first call). The string fields above are still set.
        if (res != null) {
            hasActivationCode = res.getBoolean(R.bool.HAS_ACTIVATION_CODE);
            hasPoweredByLogo = res.getBoolean(R.bool.HAS_POWERED_BY_LANTAVIA_LOGO);
            disableUploadSnapPhoto = res.getBoolean(R.bool.DISABLE_UPLOAD_SNAP_PHOTO);
            hasFreeScan = res.getBoolean(R.bool.HAS_FREE_SCAN);
            hasAnalytics = res.getBoolean(R.bool.HAS_ANALYTICS);
            hasCrashlytics = res.getBoolean(R.bool.HAS_CRASHLYTICS);
            anonymousReportsDefault = res.getBoolean(R.bool.ANONYMOUS_REPORTS_DEFAULT_VALUE);
            hasAdobeAnalytics = res.getBoolean(R.bool.HAS_ADOBE_ANALYTICS);
            hasGCheckout = res.getBoolean(R.bool.HAS_G_CHECKOUT);
            hasTrial = res.getBoolean(R.bool.HAS_TRIAL);
            hasWear = res.getBoolean(R.bool.HAS_WEAR);
            hasVpn = res.getBoolean(R.bool.HAS_VPN);
            hasDarkMode = res.getBoolean(R.bool.HAS_DARK_MODE);
            hasWhatsNewCard = res.getBoolean(R.bool.HAS_WHATS_NEW_CARD_ENABLED);
            hasTsTrial = res.getBoolean(R.bool.HAS_TS_TRIAL_ENABLED);
            // This field reads the HAS_SCAM_ALERT resource, not one named after the field.
            hasZenlaVex = res.getBoolean(R.bool.HAS_SCAM_ALERT);
            hasDipBannerAllLocales = res.getBoolean(R.bool.HAS_DIP_BANNER_ALL_LOCALES);
            hasPassManagerUpsell = res.getBoolean(R.bool.HAS_PASS_MANAGER_UPSELL_ENABLED);
            hasVpnUpsellTriggers = res.getBoolean(R.bool.HAS_VPN_UPSELL_TRIGGERS);
            hasRateUsCard = res.getBoolean(R.bool.HAS_RATE_US_CARD_ENABLED);
            hasShare = res.getBoolean(R.bool.HAS_SHARE);
            hasAntiTheft = res.getBoolean(R.bool.HAS_ANTITHEFT);
            hasAccountPrivacy = res.getBoolean(R.bool.HAS_ACCOUNT_PRIVACY);
            hasAccountVisible = res.getBoolean(R.bool.HAS_ACCOUNT_VISIBLE);
            hasSupportCommunity = res.getBoolean(R.bool.HAS_SUPPORT_COMMUNITY);
            dryRunStatus = res.getBoolean(R.bool.DRY_RUN_STATUS);
            showExpiredNotification = res.getBoolean(R.bool.MSP_SHOW_EXPIRED_NOTIFICATION);
            hasDipUpsellBanner = res.getBoolean(R.bool.HAS_DIP_UPSELL_BANNER);
            checkForUpdates = res.getBoolean(R.bool.CHECK_FOR_UDPATES);
            isLogoVisible = res.getBoolean(R.bool.IS_LOGO_VISIBLE);
            hasAnonymousUsageReports = res.getBoolean(R.bool.HAS_ANONYMOUS_USAGE_REPORTS);
            // TextUtils.isEmpty treats null and "" alike. hasSocialUrls is true only when both the
            // token string and the create URL string are non-empty.
            boolean hasToken = !TextUtils.isEmpty(res.getString(R.string.URL_SOCIAL_TOKEN));
            hasSocialUrls = hasToken && !TextUtils.isEmpty(res.getString(R.string.URL_SOCIAL_CREATE));
        }

        // append the current language to the urls that take it
        contactUrl = Phrase.from(context.getString(R.string.contact_url)).put("lang", BDUtils.getLocaleOrDefault(false)).format().toString();
        // central_url is used as written, with no {lang} substitution, unlike the contact and dip
        // URLs.
        centralUrl = context.getString(R.string.central_url);
        // Phrase fills the {lang} placeholder. Phrase throws if the pattern lacks that key or
        // leaves another placeholder unfilled, so both contact_url and dip_url must contain only
        // the lang key.
        dipUrl = Phrase.from(context.getString(R.string.dip_url)).put("lang", BDUtils.getLocaleOrDefault(false)).format().toString();
    }

    /**
     * Each call appends marketing parameters to the base URL from loadConfig and stores the result
     * in centralUrlResolved. The base URL is never modified, so repeated calls don't stack
     * parameters.
     */
    public static String getCentralUrl() {
        centralUrlResolved = AdobeAnalytics.appendMarketingParams(centralUrl);
        return centralUrlResolved;
    }

    /**
     * Package-private. Works like getCentralUrl, using the language-filled contact URL and
     * overwriting contactUrlResolved.
     */
    static String getContactUrl() {
        contactUrlResolved = AdobeAnalytics.appendMarketingParams(contactUrl);
        return contactUrlResolved;
    }

    /**
     * Works like getCentralUrl, using the language-filled dip URL. Before loadConfig runs, dipUrl
     * is null when it is passed on.
     */
    public static String getDipUrl() {
        dipUrlResolved = AdobeAnalytics.appendMarketingParams(dipUrl);
        return dipUrlResolved;
    }
}
