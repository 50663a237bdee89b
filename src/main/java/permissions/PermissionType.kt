/*
 * Maps each method-channel name that the permission handler accepts to an enum constant, so
 * dispatch can switch on a closed set of cases.
 */
package permissions

enum class PermissionType(val methodName: String) {
    REQUEST_BACKGROUND_LOCATION_PERMISSION("requestBackgroundLocationPermission"),
    REQUEST_MANAGE_EXTERNAL_STORAGE_PERMISSION("requestManageExternalStoragePermission"),
    REQUEST_MANAGE_OVERLAY_PERMISSION("requestManageOverlayPermission"),
    REQUEST_USAGE_ACCESS_PERMISSION("requestUsageAccessPermission"),
    REQUEST_ACCESSIBILITY_PERMISSION("requestAccessibilityPermission"),
    REQUEST_NOTIFICATION_ACCESS_PERMISSION("requestNotificationAccessPermission"),
    IS_MANAGE_OVERLAY_PERMISSION_GRANTED("isManageOverlayPermissionGranted"),
    IS_USAGE_ACCESS_PERMISSION_GRANTED("isUsageAccessPermissionGranted");

    companion object {
        /**
         * Linear scan over values() that compares methodName exactly; a null or unknown name
         * returns null, which resolveMethodCall turns into false.
         */
        fun findByMethodName(methodName: String?): PermissionType? {
            if (methodName == null) {
                return null
            } else {
                for (type in values()) {
                    if (type.methodName == methodName) {
                        return type
                    }
                }
                return null
            }
        }
    }
}
