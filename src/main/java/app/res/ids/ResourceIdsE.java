/*
 * Exposes four resource identifiers as mutable public static int fields.
 */
package app.res.ids;

public final class ResourceIdsE {
    public static int resIdE1 = 0x7f0800a9;
    public static int resIdE2 = 0x7f0800aa;
    public static int resIdE3 = 0x7f0800af;
    public static int resIdE4 = 0x7f080121;
}
