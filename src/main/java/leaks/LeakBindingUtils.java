package leaks;

import android.text.format.DateFormat;
import android.view.View;

import com.chilisecurity.security.R;
import com.lantavia.security.BDApplication;

import java.util.Date;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyLeak;
import app.attrs.AppServices;
import app.cards3.TextFormatter;

/**
 * What the account privacy screens show for an account and for a leak (colours, icons, texts),
 * and the result their view models hand to the screens.
 */
public final class LeakBindingUtils {

    private LeakBindingUtils() {
    }

    /** A screen result: its type, and the account or leak it is about (null when none). */
    public static class ScanResult2<T> {
        private final int type;
        private final T payload;

        public ScanResult2(int type) {
            this(type, null);
        }

        public ScanResult2(int type, T payload) {
            this.type = type;
            this.payload = payload;
        }

        public int getType() {
            return type;
        }

        public T getPayload() {
            return payload;
        }
    }

    /** Whether the accounts were ever scanned. */
    public static boolean isScanned() {
        return AppServices.getSettings().getLastScanTime() > 0;
    }

    /** The date and time of the last scan, or "never". */
    public static String getLastScanTime(TextFormatter stringProvider) {
        long lastScan = AppServices.getSettings().getLastScanTime();
        if (lastScan <= 0) {
            return stringProvider.getString(R.string.never);
        }
        return DateFormat.getMediumDateFormat(BDApplication.appContext).format(new Date(lastScan)) + " "
                + DateFormat.getTimeFormat(BDApplication.appContext).format(new Date(lastScan));
    }

    /** The colour of an account's address: grey until validated, red with unsolved leaks. */
    public static int statusColorFor(AccountPrivacyData account) {
        if (!account.getEnabled()) {
            return R.color.obsidian50;
        }
        return account.countZeroStatusItems() > 0 ? R.color.chili : R.color.obsidian90;
    }

    /** The dot beside an account: grey until validated, red with unsolved leaks, else green. */
    public static int statusIconFor(AccountPrivacyData account) {
        if (!account.getEnabled()) {
            return R.drawable.solid_circle_grey;
        }
        return account.countZeroStatusItems() > 0 ? R.drawable.solid_circle_red : R.drawable.step_done;
    }

    /** A leak still to solve (severity other than 1, solved) shows its solve arrow. */
    public static int getVisibility(PrivacyLeak leak) {
        return leak != null && !isSolved(leak) ? View.VISIBLE : View.GONE;
    }

    public static int getTintRes(PrivacyLeak leak) {
        return leak != null && !isSolved(leak) ? R.color.chili : R.color.jade;
    }

    public static int getTextColorRes(PrivacyLeak leak) {
        return leak != null && !isSolved(leak) ? R.color.obsidian90 : R.color.obsidian50;
    }

    /** "Secured" for a solved leak, else the date the leak was found. */
    public static String getSeverityText(PrivacyLeak leak) {
        if (leak == null) {
            return null;
        }
        if (isSolved(leak)) {
            return BDApplication.appContext.getString(R.string.secured);
        }
        Long timestamp = leak.getTimestamp();
        return timestamp == null || timestamp <= 0 ? null
                : DateFormat.getMediumDateFormat(BDApplication.appContext).format(new Date(timestamp * 1000));
    }

    private static boolean isSolved(PrivacyLeak leak) {
        return leak.getSeverity() != null && leak.getSeverity() == 1;
    }
}
