package app.senders;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lantavia.lambada.shared.context.AppContext;

import org.json.JSONArray;

/**
 * The installed apps that were granted the right to send short messages, for the sent-SMS events.
 */
public class SmsSenderTracker {

    private static SmsSenderTracker instance;

    private final AppContext context;

    private SmsSenderTracker(AppContext context) {
        this.context = context;
    }

    public static synchronized SmsSenderTracker forContext(AppContext context) {
        if (instance == null) {
            instance = new SmsSenderTracker(context);
        }
        return instance;
    }

    public JSONArray getSenderApps() {
        JSONArray apps = new JSONArray();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (info.requestedPermissions == null) {
                continue;
            }
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                if (Manifest.permission.SEND_SMS.equals(info.requestedPermissions[i])
                        && info.requestedPermissionsFlags != null
                        && (info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    apps.put(info.packageName);
                }
            }
        }
        return apps;
    }
}
