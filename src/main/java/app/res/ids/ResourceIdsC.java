/*
 * Exposes one resource identifier in a mutable public static int field.
 */
package app.res.ids;

public final class ResourceIdsC {
    public static int resIdC1 = 0x7f050000;
}
