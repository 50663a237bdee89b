package app.accounts;

import java.util.List;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyLeak;

/**
 * The account privacy accounts the screens show, and the leak checks waiting to be sent.
 */
public interface AccountRepository {
    List<AccountPrivacyData> getAccounts();

    boolean isScheduled(PrivacyLeak leak);

    void cancelScheduled(PrivacyLeak leak);

    /** Marks the leak as opened (read) and keeps the accounts. */
    void openLeak(PrivacyLeak leak);

    /** True when the tap on the leak was taken here: a pending check of it is cancelled (undone). */
    boolean handleLeak(PrivacyLeak leak);
}
