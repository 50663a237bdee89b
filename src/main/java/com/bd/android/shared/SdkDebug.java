package com.bd.android.shared;

/**
 * The shared SDK's debug switches: {@code b} turns the SDK's own debug output on (SdkLogger turns
 * it off by name), connectLogsEnabled the connect logs.
 */
public final class SdkDebug {
    public static boolean b = false;
    private static boolean connectLogsEnabled = false;

    private SdkDebug() {
    }

    public static void setConnectLogsEnabled(boolean enabled) {
        connectLogsEnabled = enabled;
    }
}
