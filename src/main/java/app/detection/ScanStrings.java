package app.detection;

import com.chilisecurity.security.R;

/** The malware scanner's texts that the scan controller hands its screen. */
final class ScanStrings {
    static final int title = R.string.reports_malware_title;
    static final int description = R.string.malware_scanner_description;
    static final int subtitle = R.string.malware_scanner_subtitle;
    static final int button = R.string.onboarding_text_button_scan;

    private ScanStrings() {
    }
}
