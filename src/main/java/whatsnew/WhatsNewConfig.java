/*
 * Fixed settings for the what's-new dialog: not dismissable, a display limit of 15, and string
 * resources for its two buttons.
 */
package whatsnew;

import com.chilisecurity.security.R;

public class WhatsNewConfig {
    public boolean isDismissable() {
        return false;
    }

    public int getDisplayLimit() {
        return 15;
    }

    public int getNegativeButtonTextRes() {
        return R.string.whats_new_negative_btn;
    }

    public int getPositiveButtonTextRes() {
        return R.string.whats_new_positive_btn;
    }
}
