/*
 * Holds the drawable id that ConfirmDialogFragment uses as its window background.
 */
package app.dialogs2;

public final class DrawableIds {
    public static final int drawableId;

    static {
        drawableId = 2131100497;
    }
}
