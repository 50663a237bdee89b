/*
 * Static helpers that read the account fields held by the ConnectLoginSettings singleton and clear
 * them on logout. getUserToken, getDeviceId and getExtId return null before the settings are
 * initialised, and isLoggedIn returns false then. The other getters dereference the singleton
 * directly, so init must have run before they are called.
 */
package com.bd.android.connect.login;

public final class ConnectAccountUtils {

    /**
     * setUserToken(null) clears the key-store token that isLoggedIn reads, so the device counts as
     * logged out afterwards. Provider id, organisation and other stored fields are left untouched.
     */
    public static void logout() {
        final ConnectLoginSettings settings = ConnectLoginSettings.getInstance();
        settings.setDeviceId(null);
        settings.setUserToken(null);
        settings.setUserMail(null);
        settings.setUserName(null);
        settings.setUserFingerprint(null);
        settings.setProfileImageUrl(null);
    }

    public static String getProfileImageUrl() {
        return ConnectLoginSettings.getInstance().getProfileImageUrl();
    }

    public static String getProviderId() {
        return ConnectLoginSettings.getInstance().getProviderId();
    }

    /**
     * Returns the key-store copy through getStoredSourceId, not the preference copy, so an empty
     * stored token comes back as null.
     */
    public static String getUserToken() {
        if (ConnectLoginSettings.getInstance() == null) {
            return null;
        }
        return ConnectLoginSettings.getInstance().getStoredSourceId();
    }

    /**
     * An empty token in the store also counts as logged out, because getStoredSourceId maps it to
     * null.
     */
    public static boolean isLoggedIn() {
        final ConnectLoginSettings settings = ConnectLoginSettings.getInstance();
        return settings != null && settings.getStoredSourceId() != null;
    }

    public static String getDeviceId() {
        if (ConnectLoginSettings.getInstance() == null) {
            return null;
        }
        return ConnectLoginSettings.getInstance().getDeviceId();
    }

    public static String getExtId() {
        if (ConnectLoginSettings.getInstance() == null) {
            return null;
        }
        return ConnectLoginSettings.getInstance().getExtId();
    }

    public static String getOrganizationName() {
        return ConnectLoginSettings.getInstance().getOrganizationName();
    }

    /**
     * The manager's checkBugFixUserMail runs before every read of the stored mail.
     */
    public static String getUserMail() {
        ConnectLoginManager.requireInstance().checkBugFixUserMail();
        return ConnectLoginSettings.getInstance().getUserMail();
    }

    public static String getUserName() {
        return ConnectLoginSettings.getInstance().getUserName();
    }

    public static String getUserStatus() {
        return ConnectLoginSettings.getInstance().getUserStatus();
    }
}
