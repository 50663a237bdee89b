package app.dialogs2;

import com.chilisecurity.security.R;

/** The views of the confirm dialog's layout (DialogLayoutIds.layoutId) that ConfirmDialogFragment looks up. */
public final class DialogViewIds {
    public static final int titleId = R.id.title;
    public static final int contentId = R.id.content;
    public static final int positiveButtonId = R.id.ok_button;
    public static final int negativeButtonId = R.id.cancel_button;
    public static final int illustrationId = R.id.top_illustration;
    public static final int linkContainerId = R.id.link_container;
    public static final int linkTextId = R.id.link_text;
}
