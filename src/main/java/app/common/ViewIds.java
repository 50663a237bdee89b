/*
 * Re-exports the dialog icon and text view ids from the app's generated R class.
 */
package app.common;

import com.chilisecurity.security.R;

public final class ViewIds {
    public static final int dialogIconId;
    public static final int dialogTextId;

    static {
        dialogIconId = R.id.dialog_icon;
        dialogTextId = R.id.dialog_text;
    }
}
