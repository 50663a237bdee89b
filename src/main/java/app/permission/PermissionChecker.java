package app.permission;

import com.lantavia.lambada.shared.context.AppContext;

import permissions2.PermissionUtils;

/**
 * Base of the sensors and monitors: holds the permissions they need (runtime permissions, or the
 * special "NOTIFICATION_ACCESS" and "ACCESSIBILITY") and checks them.
 */
public abstract class PermissionChecker implements PermissionListener {

    private final String[] permissions;

    protected PermissionChecker(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions != null ? permissions : new String[0];
    }

    /**
     * @return true when any of the permissions is missing; false when none is needed
     */
    public boolean checkPermissions(AppContext context) {
        if (permissions == null) {
            return false;
        }

        for (String permission : permissions) {
            if (PermissionUtils.isPermissionMissing(context, permission)) {
                return true;
            }
        }

        return false;
    }
}
