package appinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lantavia.lambada.shared.context.AppContext;

import app.device.AppStateManager;

/**
 * The behaviour SDK's version, and which packages its monitors leave alone: the app's own and
 * the system's.
 */
public class AppVersion {

    public static String getVersion() {
        return "LambadaSDK: 1.6.6";
    }

    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = AppContext.requireInstance().getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's own package, which the monitors never report. */
    public static boolean isExcluded(String packageName) {
        return AppStateManager.getInstance().isOwnPackage(packageName);
    }

    public static boolean isIgnoredPackage(String packageName) {
        return isExcluded(packageName);
    }
}
