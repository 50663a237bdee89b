/*
 * Holds one int ID, set in a static block so callers read it at run time.
 */
package app.res;

public final class ResourceIds {

    public static final int resId;

    static {
        resId = 2130969511;
    }
}
