package app.detection;

import android.content.Context;
import android.text.format.DateUtils;

import com.chilisecurity.security.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Detection categories of the malware scanner's threat names.
 */
public final class ThreatUtils {

    /** The categories, in report order; a threat name that names none of the others is "malicious". */
    private static final List<String> DETECTION_TYPES = Arrays.asList(
            "malicious", "ransomware", "pua", "adware", "monitor", "obfuscated", "banker", "coinminer", "hidden");

    private ThreatUtils() {
    }

    public static Collection<String> getDetectionTypes() {
        return DETECTION_TYPES;
    }

    /** The category a threat name belongs to, e.g. "Android.Adware.Foo" gives "adware". */
    public static String categoryOf(String threatName) {
        String name = threatName.toLowerCase(Locale.ROOT);
        for (String type : DETECTION_TYPES) {
            if (name.contains(type)) {
                return type;
            }
        }
        return "malicious";
    }

    /** When the last malware scan finished, relative to now ("5 minutes ago"), or that none has run. */
    public static String lastScanAgo(Context context) {
        long last = app.attrs.AppSettings.getInstance().getLastScanTime();
        if (last == 0L) {
            return context.getString(R.string.malware_scanner_never_scanned);
        }
        return DateUtils.getRelativeTimeSpanString(last, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
