/*
 * Exposes five resource identifiers as public static int fields that are not final, so any code
 * may reassign them.
 */
package app.res.ids;

public final class ResourceIdsA {
    public static int resIdA1 = 0x7f030002;
    public static int resIdA2 = 0x7f030003;
    public static int resIdA3 = 0x7f030004;
    public static int resIdA4 = 0x7f030005;
    public static int resIdA5 = 0x7f030008;
}
