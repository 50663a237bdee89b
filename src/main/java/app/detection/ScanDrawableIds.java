/*
 * Holds one int ID, set in a static block so callers read it at run time.
 */
package app.detection;

public final class ScanDrawableIds {

    public static final int resId;

    static {
        resId = 2131231448;
    }
}
