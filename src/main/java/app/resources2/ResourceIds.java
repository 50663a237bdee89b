/*
 * Holds three public, non-final static integer identifiers named as action ids.
 */
package app.resources2;

public final class ResourceIds {
    public static int ACTION_ID_A = 2131820590;
    public static int ACTION_ID_B = 2131820591;
    public static int ACTION_ID_C = 2131820637;
}
