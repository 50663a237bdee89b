package app.attrs;

import android.content.Context;
import android.os.UserManager;

/**
 * The Android user the app runs for. A restricted profile (a user that may not manage accounts)
 * is offered no sharing.
 */
public final class UserProfile {
    private final Context context;

    UserProfile(Context context) {
        this.context = context;
    }

    public boolean isRestricted() {
        UserManager users = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return users != null && users.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }
}
