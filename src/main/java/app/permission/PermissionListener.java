package app.permission;

import com.lantavia.lambada.shared.context.AppContext;

/**
 * Told when the permissions a sensor or monitor needs are granted or revoked.
 */
public interface PermissionListener {

    void onGranted(AppContext context);

    void onRevoked(AppContext context);
}
