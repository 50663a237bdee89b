/*
 * String helpers for the HTTP layers. They build the user-agent text from package and device data,
 * join a server and a service path with exactly one slash, and ensure a URL ends with a slash.
 */
package app.cloud2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bd.android.shared.BDUtils;

class UrlUtils {

    private static final String logTag = "g";

    static String userAgent(Context ctx) {
        final String result;

        // A null context gives a null agent, and callers then leave out the User-Agent header.
        if (ctx == null)
            return null;
        final String pkgName = ctx.getPackageName();
        String version;

        try {
            PackageInfo packageInfo =
                    ctx.getPackageManager().getPackageInfo(pkgName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            BDUtils.logError(logTag, e.toString());
            version = "1.0_default_version";
        }

        String osVersion = "Android " + Build.VERSION.RELEASE;
        // Produces package/version (Android release; model/build id).
        result = pkgName + "/" + version + " ("
                + osVersion + "; " +
                Build.MODEL + "/" + Build.ID
                + ")";
        return result;
    }

    static String joinUrl(String server, String service) {
        String url = server;
        if (service != null && !service.isEmpty()) {
            if (url.endsWith("/")) {
                if (service.startsWith("/"))
                    url += service.substring(1);
                else
                    url += service;
            } else {
                if (!service.startsWith("/"))
                    service = "/" + service;

                url += service;
            }

            /* Remove trailing slash */
            if (url.endsWith("/"))
                url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    static String ensureTrailingSlash(String url) {
        String result;
        if (!url.endsWith("/"))
            result = url + "/";
        else
            result = url;
        return result;
    }
}
