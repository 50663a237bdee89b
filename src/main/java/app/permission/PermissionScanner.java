package app.permission;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lantavia.lambada.shared.context.AppContext;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.device.AppStateManager;
import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;

/**
 * Scans the installed apps for the permissions they were granted and tells the registered
 * callbacks one LMB_PERM_APP event per app (initial state) that holds any.
 */
public class PermissionScanner {

    /** A registered receiver of the scan's events. */
    public interface Callback {
        void onEvent(Event2 event);

        void onRefresh();
    }

    private static PermissionScanner instance;

    private final AppContext context;
    private final Map<Object, Callback> callbacks = new ConcurrentHashMap<>();

    private PermissionScanner(AppContext context) {
        this.context = context;
    }

    public static synchronized PermissionScanner getInstance(AppContext context) {
        if (instance == null) {
            instance = new PermissionScanner(context);
        }
        return instance;
    }

    public void register(Object owner, Callback callback) {
        if (callback != null) {
            callbacks.put(owner, callback);
        }
    }

    public void scan() {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo info : packages) {
            if (info.requestedPermissions == null || AppStateManager.getInstance().isOwnPackage(info.packageName)) {
                continue;
            }
            JSONArray granted = new JSONArray();
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                if (info.requestedPermissionsFlags != null
                        && (info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    granted.put(info.requestedPermissions[i]);
                }
            }
            if (granted.length() == 0) {
                continue;
            }
            Event2 event = new Event2(EventType.LMB_PERM_APP, true)
                    .put(EventField.STRING_PACKAGE_NAME, info.packageName)
                    .put(EventField.ARRAY_PERMISSIONS, granted);
            for (Callback callback : callbacks.values()) {
                callback.onEvent(event);
            }
        }
    }
}
