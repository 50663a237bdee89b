package app.detection;

/**
 * Holds one int ID, set in a static block so callers read it at run time.
 */
public final class ScanStringIds {

    public static final int resId;

    static {
        resId = 2132017675;
    }
}
