/*
 * Exposes two resource identifiers as mutable public static int fields.
 */
package app.res.ids;

public final class ResourceIdsD {
    public static int resIdD1 = 0x7f060027;
    public static int resIdD2 = 0x7f060309;
}
