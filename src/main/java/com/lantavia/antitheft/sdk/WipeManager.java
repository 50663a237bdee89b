/*
 * Erases the device, including external storage, through DevicePolicyManager, and only while the
 * app's device admin is active; wipeDevice returns false when there is no policy manager or admin
 * is inactive. Construction requires InternalSettingsManager.getInstance to have run already.
 */
package com.lantavia.antitheft.sdk;

import android.app.admin.DevicePolicyManager;

class WipeManager {

    private DevicePolicyManager policyManager = null;
    private InternalSettingsManager settings = null;

    WipeManager() {
        this.settings = InternalSettingsManager.getInstanceOrNull();
        policyManager = settings.getPolicyManager();
    }

    boolean wipeDevice() {
        if (policyManager == null)
            return false;
        if (settings.isDeviceAdminActive()) {
            policyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
            return true;
        }

        return false;
    }

    boolean isDeviceAdminActive() {
        return settings.isDeviceAdminActive();
    }
}
