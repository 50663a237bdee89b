/*
 * Wraps one PackageManager, shared through a lazily created instance, to read an installed app's
 * label and to test whether a package is installed. getInstance() creates that instance.
 * getExistingInstance() returns it only after getInstance() has run at least once.
 */
package app.detection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;

import com.bd.android.shared.BDUtils;

public class AppManager {

    private static AppManager instance;
    private PackageManager pm;

    /**
     * Only the first call's context is used. Later calls return the same instance and ignore their
     * argument.
     */
    public static AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager(context);
        }
        return instance;
    }

    private AppManager(Context context) {
        pm = context.getPackageManager();
    }

    /**
     * Returns null when the label cannot be read. A missing package returns null without logging,
     * and other exceptions are logged.
     */
    public String getAppPrettyName(String packageName) {
        try {
            PackageItemInfo info = pm.getApplicationInfo(packageName, 0);
            if (info != null) {
                return info.loadLabel(pm).toString();
            } else
                BDUtils.logError(AppManager.class.getSimpleName(), "can not get app info for package " + packageName + " in AppManager - GetAppPrettyName");
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
            BDUtils.logError(AppManager.class.getSimpleName(), "Erro in GetAppPrettyName - AppManager: " + e.toString());
        }
        return null;
    }

    /**
     * Returns null until getInstance() has been called.
     */
    public static AppManager getExistingInstance() {
        return instance;
    }

    public boolean isPackageInstalled(String packageName) {
        // A null name is answered false without asking PackageManager.
        if (packageName == null)
            return false;
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi != null;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is reported as not installed rather than thrown.
            return false;
        }
    }
}
