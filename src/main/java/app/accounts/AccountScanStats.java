package app.accounts;

import java.util.List;

import accountprivacy.AccountPrivacyData;
import com.lantavia.security.reports.ReportsRepository;

/**
 * What the account privacy scans find, as the week's report counts it: reset() starts a scan
 * (one more scan of the accounts), updateAccounts() hands over the accounts it gave (their
 * unsolved leaks join the week's new breaches).
 */
public final class AccountScanStats {
    public static final AccountScanStats INSTANCE = new AccountScanStats();

    private AccountScanStats() {
    }

    public void reset() {
        ReportsRepository.get().saveAccountsScanned();
    }

    public void updateAccounts(List<AccountPrivacyData> accounts) {
        ReportsRepository.get().saveAccountResults(accounts);
    }
}
