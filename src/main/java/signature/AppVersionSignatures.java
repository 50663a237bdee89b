/*
 * Supplies Glide cache keys that change when the app's version code changes. Keys are created once
 * per package name and kept in a concurrent map for the rest of the process. If the package info
 * cannot be read, a random UUID is used instead of the version code. The cached key then stays the
 * same for the life of the process but matches no key created in another process.
 */
package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

/** Provides a per-package signature based on the app's version code. */
public final class AppVersionSignatures {
    /**
     * Keyed by package name; entries are never removed.
     */
    private static final ConcurrentMap<String, Key> cache = new ConcurrentHashMap<>();

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), /*flags=*/ 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
        }
        return packageInfo;
    }

    private static String versionString(PackageInfo packageInfo) {
        // The random fallback makes the signature different from any earlier one, so entries
        // cached to disk under earlier signatures are not matched.
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) :
                UUID.randomUUID().toString();
    }

    public static Key forContext(Context context) {
        String packageName = context.getPackageName();

        Key result = cache.get(packageName);
        if (result == null) {
            result = createSignature(context);
            // Two threads may both create a signature; putIfAbsent keeps the first one stored, and
            // the later caller returns that one instead of its own.
            Key currentResult = cache.putIfAbsent(packageName, result);
            if (currentResult != null) {
                result = currentResult;
            }
        }

        return result;
    }

    private static Key createSignature(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        String versionString = versionString(packageInfo);
        return new ObjectKey(versionString);
    }

}
