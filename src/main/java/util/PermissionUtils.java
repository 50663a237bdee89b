package util;

import com.lantavia.lambada.service.LambadaObserverLogic;
import com.lantavia.lambada.shared.context.AppContext;

import java.util.LinkedHashSet;
import java.util.Set;

import app.defaults.BaseMonitor;

/**
 * The permissions the behaviour monitors need and the app lacks, as last refreshed (after each
 * lifecycle pass of the monitors); the control request reports them.
 */
public class PermissionUtils {

    private static final Set<String> missing = new LinkedHashSet<>();

    public static void refresh(AppContext context) {
        Set<String> now = new LinkedHashSet<>();
        for (BaseMonitor monitor : LambadaObserverLogic.getInstance(context).getSensors()) {
            for (String permission : monitor.getPermissions()) {
                if (permissions2.PermissionUtils.isPermissionMissing(context, permission)) {
                    now.add(permission);
                }
            }
        }
        synchronized (missing) {
            missing.clear();
            missing.addAll(now);
        }
    }

    public static String[] getPermissions(AppContext context) {
        synchronized (missing) {
            return missing.toArray(new String[0]);
        }
    }
}
