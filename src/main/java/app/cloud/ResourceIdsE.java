package app.cloud;

/**
 * Holds two fixed integer identifiers as compile-time constants.
 */
public final class ResourceIdsE {
    public static final int firstId = 2131231318;
    public static final int secondId = 2131231401;
}
