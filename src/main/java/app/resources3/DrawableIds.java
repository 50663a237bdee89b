package app.resources3;

/**
 * Drawable resource ids for three icon sizes; the fields are not final.
 */
public final class DrawableIds {
    public static int iconSmall = 0x7f070095;
    public static int iconMedium = 0x7f070096;
    public static int iconLarge = 0x7f070097;
}
