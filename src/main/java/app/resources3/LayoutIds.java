package app.resources3;

/**
 * Holds a layout resource id as a static int that is not final.
 */
public final class LayoutIds
{
    public static int mainLayout = 0x7f0403dd;
}
