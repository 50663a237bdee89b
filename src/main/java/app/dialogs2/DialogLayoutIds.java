/*
 * Holds the layout id that ConfirmDialogFragment passes to setContentView.
 */
package app.dialogs2;

public final class DialogLayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131558448;
    }
}
