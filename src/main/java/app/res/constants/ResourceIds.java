/*
 * Exposes one resource identifier in a mutable public static int field.
 */
package app.res.constants;

public final class ResourceIds {
    public static int resId = 0x7f0900a5;
}
