/*
 * Builds strings for the cloud clients: a URL ending in a slash, a base URL joined to a service
 * path, and a User-Agent "package/version (Android release; model/build id)".
 */
package com.bd.android.shared.velroro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bd.android.shared.BDUtils;

class CloudCommUtils {
    private static final String TAG = "e";


    static String ensureTrailingSlash(String url) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    static String buildUserAgent(Context context) {
        if (context == null) {
            return null;
        }

        String packageName = context.getPackageName();
        String versionName;

        // If the lookup of the app's own package fails, a fixed version is used instead, so a
        // User-Agent is still returned.
        try {
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            BDUtils.logDebugError(TAG, e.toString());
            versionName = "1.0_default_version";
        }

        String osInfo = "Android " + Build.VERSION.RELEASE;
        String deviceInfo = Build.MODEL + "/" + Build.ID;

        return packageName + "/" + versionName + " (" + osInfo + "; " + deviceInfo + ")";
    }

    static String joinUrl(String url, String servicePath) {
        if (servicePath != null && !servicePath.isEmpty()) {
            if (url.endsWith("/")) {
                url += (servicePath.startsWith("/")) ? servicePath.substring(1) : servicePath;
            } else {
                url += (!servicePath.startsWith("/")) ? "/" + servicePath : servicePath;
            }

            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
        }
        return url;
    }

}
