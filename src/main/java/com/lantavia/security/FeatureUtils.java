package com.lantavia.security;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import android.util.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;
import java.util.TimeZone;

/**
 * Checks of what the device and this build offer (companion apps, maps, permissions, Wi-Fi) and
 * the intents the screens open.
 */
public final class FeatureUtils {
    private static final String TAG = "FeatureUtils";

    private FeatureUtils() {
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the Central companion app is installed. */
    public static boolean hasCentral(Context context) {
        return isPackageInstalled(context, AppConfig.centralAppPackageName);
    }

    /** Central is promoted while it is not installed. */
    public static boolean isCentralPromoEnabled(Context context) {
        return !hasCentral(context);
    }

    public static boolean shouldShowCentralBanner(Context context) {
        return isCentralPromoEnabled(context);
    }

    /** Whether this build offers the VPN. */
    public static boolean isVpnAvailable() {
        return AppConfig.hasVpn;
    }

    /** The VPN subscription section shows where the VPN is offered. */
    public static boolean isSubscriptionSectionEnabled() {
        return isVpnAvailable();
    }

    /** Whether this build sells through in-app purchases. */
    public static boolean isFeatureAvailable() {
        return AppConfig.hasGCheckout;
    }

    /** Maps need Google Play services. */
    public static boolean isMapAvailable(Context context) {
        return context != null && GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** An intent that views {@code uri}, or null when nothing on the device can open it. */
    private static Intent viewIntent(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /** The store page given as a market:// URI; null without a store. */
    public static Intent getMarketIntent(Context context, String marketUri) {
        return viewIntent(context, marketUri);
    }

    /** A browser for {@code url}; null without one. */
    public static Intent getBrowserIntent(Context context, String url) {
        return viewIntent(context, url);
    }

    public static Intent createIntent(Context context, String url) {
        return viewIntent(context, url);
    }

    /** The offset of the device's time zone from UTC now, in milliseconds. */
    public static long getTimeOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /** The string {@code resId}, with its markup as text. */
    public static String getText(Context context, int resId) {
        return context.getText(resId).toString();
    }

    /** Marks a price as the premium one: bold, and in {@code colorRes} when given. */
    public static void applyPremiumStyle(TextView textView, Integer colorRes) {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        if (colorRes != null) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), colorRes));
        }
    }

    /** Opens the accessibility settings; the fragment gets {@code requestCode} back. */
    public static void openAccessibilitySettingsForResult(Fragment fragment, int requestCode) {
        try {
            fragment.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no accessibility settings: " + e.getMessage());
        }
    }

    public static void startSettingsForResult(Fragment fragment, int requestCode) {
        if (fragment != null) {
            openAccessibilitySettingsForResult(fragment, requestCode);
        }
    }

    /** Whether this app may read notifications. */
    public static boolean hasNotificationAccess(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean hasSmsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The scan result of the Wi-Fi network the device is connected to; null when none. */
    public static ScanResult getConnectedWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getBSSID() == null) {
            return null;
        }
        List<ScanResult> results;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            return null;
        }
        if (results == null) {
            return null;
        }
        for (ScanResult result : results) {
            if (info.getBSSID().equals(result.BSSID)) {
                return result;
            }
        }
        return null;
    }

    /** A network is secured when it asks for WEP, WPA (any) or EAP. */
    public static boolean isSecured(ScanResult scanResult) {
        String capabilities = scanResult.capabilities;
        return capabilities != null && (capabilities.contains("WEP") || capabilities.contains("WPA")
                || capabilities.contains("SAE") || capabilities.contains("EAP"));
    }

    /**
     * The offer the screens show follows the stored one: an expired offer is dropped, and what
     * is stored is published again.
     */
    public static void refreshOfferState(Context context) {
        zenvoto.data.ZenvotoOfferManager manager = zenvoto.data.ZenvotoOfferManager.getManager();
        zenvoto.data.ZenvotoOfferManager.expireOffer(manager);
        zenvoto.data.ZenvotoOfferManager.getOfferData(manager).update(manager.currentOffer());
    }
}
