/*
 * Holds one int layout id as a constant assigned in a static initializer.
 */
package app.common;

public final class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131558447;
    }
}
