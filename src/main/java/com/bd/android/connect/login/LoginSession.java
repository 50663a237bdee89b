package com.bd.android.connect.login;

/**
 * The signed-in connect account as the app's screens and reports read it: a static view over
 * ConnectAccountUtils and ConnectLoginSettings. Getters give null until the connect login is
 * initialised.
 */
public final class LoginSession {

    private LoginSession() {
    }

    /**
     * True once ConnectLoginManager has been initialised, logged in or not.
     */
    public static boolean isReady() {
        return ConnectLoginManager.isInitialized();
    }

    public static boolean isLoggedIn() {
        return ConnectAccountUtils.isLoggedIn();
    }

    /**
     * A session is active while the account is logged in.
     */
    public static boolean isActive() {
        return isLoggedIn();
    }

    public static String getUserMail() {
        if (ConnectLoginSettings.getInstance() == null) {
            return null;
        }
        return ConnectAccountUtils.getUserMail();
    }

    public static String getUserEmail() {
        return getUserMail();
    }

    public static String getEmail() {
        return getUserMail();
    }

    /**
     * The current account is known by its e-mail address.
     */
    public static String getCurrentUsername() {
        return getUserMail();
    }

    public static String getUserName() {
        if (ConnectLoginSettings.getInstance() == null) {
            return null;
        }
        return ConnectAccountUtils.getUserName();
    }

    public static String getDeviceName() {
        if (ConnectLoginSettings.getInstance() == null) {
            return null;
        }
        return ConnectLoginSettings.getInstance().getDeviceName();
    }

    public static String getProfileImageUrl() {
        if (ConnectLoginSettings.getInstance() == null) {
            return null;
        }
        return ConnectAccountUtils.getProfileImageUrl();
    }

    /**
     * The connect device id, which identifies this device (sensor) to the cloud.
     */
    public static String getSensorId() {
        return ConnectAccountUtils.getDeviceId();
    }

    /**
     * Forgets the account locally: device id, token and profile.
     */
    public static void clear() {
        if (ConnectLoginSettings.getInstance() != null) {
            ConnectAccountUtils.logout();
        }
    }
}
