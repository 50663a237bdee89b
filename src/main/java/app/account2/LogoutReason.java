/*
 * Reasons a session can end, carried by SessionEvent.LogoutEvent.
 */
package app.account2;

public enum LogoutReason {
    LOGOUT,
    DEVICE_REMOVED,
    INVALIDATE_MANY,
    EULA_BROKEN,
    ACCOUNT_DELETED,
}
