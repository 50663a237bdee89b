/*
 * Holds the account-privacy counters of a Report as a card model for the reports screen, along
 * with a flag for whether the feature is enabled. The constructor copies five counters from the
 * report once. isVisible combines the warnings counter with the dismissal state kept in
 * ReportsRepository under the key "AccountPrivacy".
 */
package app.reports;

import app.reports.model.Report;
import com.lantavia.security.reports.ReportsRepository;

public final class AccountPrivacyItem extends ReportItem {

    public static final AccountPrivacyItem.Companion Companion = new AccountPrivacyItem.Companion();
    private final boolean enabled;
    private final int safe;
    private final int warnings;
    private final int issues;
    private final int scans;
    private final int threats;
    private final ReportsRepository repository;

    /**
     * The card is hidden only when warnings is zero and the card was dismissed; any nonzero
     * warnings count shows it again even after dismissal.
     */
    public final boolean isVisible() {
        return !hasNoThreats() || !(repository.isCardDismissed("AccountPrivacy"));
    }

    private final boolean hasNoThreats() {
        return warnings == 0;
    }

    public final int getSafe() {
        return safe;
    }

    public final int getWarnings() {
        return warnings;
    }

    public final int getThreats() {
        return threats;
    }

    public final int getIssues() {
        return issues;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getScans() {
        return scans;
    }

    public AccountPrivacyItem(Report report, ReportsRepository repository, boolean enabled) {
        super(report);
        this.repository = repository;
        this.enabled = enabled;
        safe = report.getAccountPrivacyNewAccounts();
        // warnings comes from the existing-accounts counter, and it alone drives hasNoThreats and
        // therefore visibility.
        warnings = report.getAccountPrivacyExistingAccounts();
        threats = report.getAccountPrivacyNewBreaches();
        scans = report.getAccountPrivacyTotalScans();
        issues = report.getAccountPrivacySolvedBreaches();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
