package app.cloud;

/**
 * Holds two fixed integer identifiers as compile-time constants.
 */
public final class ResourceIdsF {
    public static final int firstId = 2131361808;
    public static final int secondId = 2131361809;
}
