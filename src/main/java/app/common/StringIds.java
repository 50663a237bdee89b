/*
 * Groups four int string ids as constants, all assigned once in a static initializer when the
 * class is first used.
 */
package app.common;

public final class StringIds {
    public static final int primaryStringId;
    public static final int secondaryStringId;
    public static final int tertiaryStringId;
    public static final int quaternaryStringId;

    static {
        primaryStringId = 2131951904;
        secondaryStringId = 2131951905;
        tertiaryStringId = 2131951909;
        quaternaryStringId = 2131952044;
    }
}
