package helpers;

import java.util.Collection;

import accountprivacy.AccountPrivacyData;

/**
 * Checks on the account privacy accounts the screens show.
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    /** Whether there is at least one account (false for none or no list). */
    public static boolean hasAccounts(Collection<AccountPrivacyData> accounts) {
        return accounts != null && !accounts.isEmpty();
    }
}
