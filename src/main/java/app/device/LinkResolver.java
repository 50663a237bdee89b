package app.device;

import android.util.Patterns;

import app.evrovio.Logger;
import deviceinfo.DeviceInfo;
import reporting.ErrorReporter;

/**
 * Reduces a message text to what its minhash is taken of: the text without its links (so one
 * message with different links signs alike), with the SMS mask of the control stage deciding
 * which parts are kept (bit 0: the words; a mask of 0 keeps nothing).
 */
public class LinkResolver {

    private final DeviceInfo deviceInfo;
    private final PackageFilter packageFilter;
    private final String text;
    private final ErrorReporter errorReporter;
    private final Logger logger;
    private int mask = 1023;

    public LinkResolver(DeviceInfo deviceInfo, PackageFilter packageFilter, String text, ErrorReporter errorReporter, Logger logger) {
        this.deviceInfo = deviceInfo;
        this.packageFilter = packageFilter;
        this.text = text;
        this.errorReporter = errorReporter;
        this.logger = logger;
    }

    public LinkResolver withConfig(int mask) {
        this.mask = mask;
        return this;
    }

    /**
     * @return the reduced text, or null when nothing of it is kept
     */
    public String resolve() {
        if (text == null || (mask & 1) == 0) {
            return null;
        }
        try {
            String body = text;
            for (String link : LinkExtractor.extractLinks(Patterns.WEB_URL, Patterns.IP_ADDRESS, packageFilter, text).getKeys()) {
                body = body.replace(link, " ");
            }
            body = body.trim().replaceAll("\\s+", " ");
            return body.isEmpty() ? null : body;
        } catch (Exception e) {
            errorReporter.report(e);
            return null;
        }
    }
}
