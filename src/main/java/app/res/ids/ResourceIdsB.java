/*
 * Exposes one resource identifier in a mutable public static int field.
 */
package app.res.ids;

public final class ResourceIdsB {
    public static int resIdB1 = 0x7f04010e;
}
