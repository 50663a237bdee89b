package app.pkgutils;

import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The installed packages the install sensor has seen, each with whether it was installed while
 * the sensor ran (true) or found by its scan (false).
 */
public class PackageTracker {

    private static PackageTracker instance;

    private final Map<String, Boolean> packages = new ConcurrentHashMap<>();

    public static synchronized PackageTracker getInstance() {
        if (instance == null) {
            instance = new PackageTracker();
        }
        return instance;
    }

    public void onPackageAdded(PackageManager pm, String packageName, boolean isNew) {
        packages.put(packageName, isNew);
    }

    public void onPackageRemoved(String packageName) {
        packages.remove(packageName);
    }
}
