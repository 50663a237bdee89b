/*
 * Holds the app-lock counters of a Report as a card model with an enabled flag. The constructor
 * copies four counters once. isVisible checks two of them together with the dismissal state stored
 * in ReportsRepository under the key "Applock".
 */
package app.reports;

import app.reports.model.Report;
import com.lantavia.security.reports.ReportsRepository;

public final class AppLockItem extends ReportItem {

    public static final AppLockItem.Companion Companion = new AppLockItem.Companion();
    private final boolean enabled;
    private final int totalApps;
    private final int lockedCount;
    private final int unlockedCount;
    private final int protectedApps;
    private final ReportsRepository repository;

    public final boolean isVisible() {
        // The card stays visible after dismissal while either lockedCount or unlockedCount is
        // nonzero; for example, lockedCount 0 and unlockedCount 3 keeps it shown.
        return !hasNoLocks() || !(repository.isCardDismissed("Applock"));
    }

    private final boolean hasNoLocks() {
        boolean bNoLockedApps = lockedCount == 0;
        boolean bNoUnlockedApps = unlockedCount == 0;
        return bNoLockedApps && bNoUnlockedApps;
    }

    public final int getTotalApps() {
        return totalApps;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getUnlockedCount() {
        return unlockedCount;
    }

    public final int getLockedCount() {
        return lockedCount;
    }

    public final int getProtectedApps() {
        return protectedApps;
    }

    public AppLockItem(Report report, ReportsRepository repository, boolean enabled) {
        super(report);
        this.repository = repository;
        this.enabled = enabled;
        // totalApps and protectedApps come from the unlock success and failure counters, while
        // lockedCount and unlockedCount come from the new and total app counts.
        totalApps = report.getAppLockUnlocksSucceeded();
        protectedApps = report.getAppLockUnlocksFailed();
        lockedCount = report.getAppLockNewAppsCount();
        unlockedCount = report.getAppLockTotalAppsCount();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
