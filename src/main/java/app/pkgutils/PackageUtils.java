package app.pkgutils;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.FileNotFoundException;
import java.util.List;

import app.device.AppStateManager;
import reporting.ErrorReporter;

/**
 * What the package manager tells of an installed app: who installed it, whether it came with the
 * system, its labels.
 */
public class PackageUtils {

    /** The Play Store, the only install source held trusted. */
    private static final String PLAY_STORE = "com.android.vending";

    /** The installer's package name, null when unknown (sideloaded, or the app is gone). */
    @SuppressWarnings("deprecation")
    public static String getInstallSource(PackageManager pm, String packageName) {
        try {
            return pm.getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** True for the broadcasts of an update: the removal and the addition of the same package. */
    public static boolean isReplacing(Intent intent) {
        return intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
    }

    public static boolean isPreinstalled(PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static AppLabels getLabels(PackageManager pm, String packageName) {
        String appLabel = null;
        try {
            appLabel = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.getInstance().report(e);
        }

        String accessibilityLabel = null;
        Intent intent = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(packageName);
        List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
            CharSequence label = services.get(0).loadLabel(pm);
            accessibilityLabel = label != null ? label.toString() : null;
        }
        return new AppLabels(appLabel, accessibilityLabel);
    }

    /** The md5 of the installer's APK, null when there is no installer or its APK can't be read. */
    public static String getInstallSourceMd5(Context context, String installSource) {
        if (installSource == null) {
            return null;
        }
        AppStateManager appState = AppStateManager.getInstance();
        String apkPath = appState.getApkPath(installSource);
        if (apkPath == null) {
            return null;
        }
        try {
            return appState.md5OfFile(apkPath);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static boolean isTrustedSource(String installSource) {
        return PLAY_STORE.equals(installSource);
    }
}
