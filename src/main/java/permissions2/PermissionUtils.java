/*
 * Answers whether the app lacks a given permission. MANAGE_EXTERNAL_STORAGE and three
 * pseudo-permission names (NOTIFICATION_ACCESS, ACCESSIBILITY, CALL_SCREENING) go through
 * dedicated checks of system settings, the all-files-access API and the role manager, and every
 * other name goes to the context's runtime permission check. Two further helpers tell callers
 * whether a name is one of the three pseudo-permissions and map it to a small integer code.
 */
package permissions2;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.lambada.shared.context.AppContext;

public class PermissionUtils {

    private static boolean hasAllFilesAccess() {
        // All-files access exists only from Android 11 (R), so on older versions this returns
        // false and isPermissionMissing reports MANAGE_EXTERNAL_STORAGE as missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        } else {
            return Environment.isExternalStorageManager();
        }
    }

    private static boolean isNotificationListenerEnabled(AppContext ctx) {
        String flat = Settings.Secure.getString(ctx.getContentResolver(), "enabled_notification_listeners");
        String packageName = ctx.getPackageName();
        // The setting holds the enabled listener components as one string. A listener counts as
        // enabled when the package name appears anywhere in it, and a null setting means none.
        return flat != null && flat.contains(packageName);
    }

    public static boolean isAccessibilityServiceEnabled(AppContext ctx) {
        // Find the enabled services string from system settings
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        final ComponentName expectedComponentName = new ComponentName(ctx, BdAccessibilityService.class);
        String enabledServicesSetting = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null) return false;
        mStringColonSplitter.setString(enabledServicesSetting);
        while (mStringColonSplitter.hasNext()) {
            String componentNameString = mStringColonSplitter.next();
            // Entries are colon-separated flattened component names. Ones that fail to parse give
            // null and are skipped, and a match requires both package and class to equal those of
            // BdAccessibilityService.
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if ((enabledService != null) && (expectedComponentName.compareTo(enabledService) == 0))
                return true;
        }
        return false;
    }

    public static boolean isCallScreeningHeld(AppContext ctx) {
        // RoleManager exists only from Android 10 (Q), so earlier versions report the role as not
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        else {
            RoleManager roleManager = ctx.getRoleManager();
            return roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
        }
    }

    /**
     * Returns whether the app is missing the given permission.
     * Will work for all permission types with {@link AppContext} check, special checks required for:
     * Accessibility (<a href="https://developer.android.com/training/accessibility/service">Accessibility Service</a>)
     * MANAGE_EXTERNAL_STORAGE (<a href="https://developer.android.com/training/data-storage/manage-all-files#java">Permission for all files access</a>)
     * ROLE_CALL_SCREENING (<a href="https://developer.android.com/reference/android/app/role/RoleManager#ROLE_CALL_SCREENING">Call Screening Role</a>)
     * @param ctx {@link AppContext}
     * @param permission Android permission string to be checked
     * @return {@code true} if the permission is missing
     */
    public static boolean isPermissionMissing(AppContext ctx, String permission) {
        // A null permission throws NullPointerException here, since a switch on a String calls its
        // hashCode.
        switch (permission) {
            case Manifest.permission.MANAGE_EXTERNAL_STORAGE:
                return !hasAllFilesAccess();
            case "NOTIFICATION_ACCESS":
                return !isNotificationListenerEnabled(ctx);
            case "ACCESSIBILITY":
                return !isAccessibilityServiceEnabled(ctx);
            case "CALL_SCREENING":
                return !isCallScreeningHeld(ctx);
            default:
                return ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean isSpecialPermission(String possiblePermission) {
        // Only the three pseudo-names count; MANAGE_EXTERNAL_STORAGE returns false here even
        // though isPermissionMissing checks it specially.
        switch (possiblePermission) {
            case "NOTIFICATION_ACCESS":
            case "ACCESSIBILITY":
            case "CALL_SCREENING":
                return true;
            default:
                return false;
        }
    }

    public static int getSpecialPermissionCode(String possiblePermission) {
        // Codes are 0, 2 and 3 for the three pseudo-names, so 1 is never returned, and -1 marks
        // any other string.
        switch (possiblePermission) {
            case "NOTIFICATION_ACCESS":
                return 0;
            case "ACCESSIBILITY":
                return 2;
            case "CALL_SCREENING":
                return 3;
            default:
                return -1; //not a special permission
        }
    }
}
