package app.cloud;

/**
 * Holds two fixed integer identifiers as compile-time constants.
 */
public final class ResourceIdsD {
    public static final int firstId = 2131034142;
    public static final int secondId = 2131034143;
}
