/*
 * Holds four drawable resource ids as fixed integer constants for use wherever a drawable id is
 * needed.
 */
package app.biometric;

public final class DrawableIds {

    public static final int iconId                  = 2131230999;
    public static final int badgeId                 = 2131231000;
    public static final int bannerId                = 2131231214;
    public static final int shieldId                = 2131231460;
}
