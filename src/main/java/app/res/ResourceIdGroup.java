/*
 * Holds three consecutive int IDs, set in a static block so callers read them at run time instead
 * of having the values inlined.
 */
package app.res;

public final class ResourceIdGroup {

    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;

    static {
        firstResId = 2131165421;
        secondResId = 2131165422;
        thirdResId = 2131165423;
    }
}
