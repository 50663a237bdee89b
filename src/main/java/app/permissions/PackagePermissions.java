package app.permissions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lantavia.lambada.shared.context.AppContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The permissions installed apps request, read from the package manager once per package and kept
 * until the package is cleared (updated or removed).
 */
public class PackagePermissions {

    private static PackagePermissions instance;

    private final AppContext context;
    private final Map<String, Set<String>> permissions = new ConcurrentHashMap<>();

    private PackagePermissions(AppContext context) {
        this.context = context;
    }

    public static synchronized PackagePermissions getInstance(AppContext context) {
        if (instance == null) {
            instance = new PackagePermissions(context);
        }
        return instance;
    }

    /** Reads the package's requested permissions anew. */
    public void addPackage(Context context, String packageName) {
        permissions.put(packageName, load(context, packageName));
    }

    /** The package's requested permissions; empty when it requests none or is not installed. */
    public Set<String> getPermissions(String packageName) {
        Set<String> result = permissions.get(packageName);
        if (result == null) {
            result = load(context, packageName);
            permissions.put(packageName, result);
        }
        return result;
    }

    public void clearPackage(String packageName) {
        permissions.remove(packageName);
    }

    private static Set<String> load(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return Collections.emptySet();
            }
            return new HashSet<>(Arrays.asList(info.requestedPermissions));
        } catch (PackageManager.NameNotFoundException e) {
            return Collections.emptySet();
        }
    }
}
