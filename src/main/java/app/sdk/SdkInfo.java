package app.sdk;

/**
 * Tells the version of the SDK that sends a cloud request.
 */
public interface SdkInfo {
    String getSdkVersion();
}
