/*
 * Exposes three resource identifiers as mutable public static int fields.
 */
package app.res.ids;

public final class ResourceIdsG {
    public static int resIdG1 = 0x7f0c0035;
    public static int resIdG2 = 0x7f0c0039;
    public static int resIdG3 = 0x7f0c0094;
}
