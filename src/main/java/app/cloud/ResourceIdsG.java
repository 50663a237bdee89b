package app.cloud;

/**
 * Holds a single fixed integer identifier as a compile-time constant.
 */
public final class ResourceIdsG {
    public static final int id = 2131558672;
}
