/*
 * Builds an immutable snapshot of an Android status bar notification and finds link domains in its
 * text fields. fromStatusBarNotification filters out unusable input and reads the extras. The
 * constructor trims the main text and may replace it with the big text. Link flags are computed
 * lazily, once per instance, under the instance lock; each link maps to an OR of the
 * NotificationField bits of the fields it appeared in. NotificationCache uses the package, title,
 * post time and link keys to detect duplicates.
 */
package notification;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.util.Patterns;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import app.device.AppStateManager;
import app.device.KnownPackageChecker;
import app.device.LinkExtractor;
import app.device.LinkResolver;

import com.lantavia.lambada.shared.context.AppContext;

import reporting.ErrorReporter;
import deviceinfo.DeviceInfo;
import app.evrovio.Logger;
import config.ConfigProvider;

public class StatusNotification {

    private static final String TAG = Logger.getInstance().getTag(StatusNotification.class);

    /**
     * The title of a notification from these packages is never scanned for links.
     */
    private static final List<String> ignoredPackages = Collections.singletonList("com.instagram.android");
    final int notificationId;
    private final String title, text, bigText, tickerText, subText;

    private final Map<String, Integer> linkFlags;
    private final String packageName;
    final int uid, flags;
    /**
     * creationTime is the wall-clock time of construction, while postTime is the notification's
     * own when value.
     */
    final long postTime, creationTime = new Date().getTime();
    private final UUID uuid;

    /**
     * Filled on the first non-null result of getDeepLink and returned on later calls.
     */
    private String cachedDeepLink;

    private final boolean smsPackage;
    private boolean linksComputed = false;

    private StatusNotification(final int uid, final int notificationId, final String packageName, final String title,
                               String text, final String bigText, final String subText, final String tickerText, final int flags, final long postTime) {
        this.postTime = postTime;
        this.uuid = UUID.randomUUID();
        this.uid = uid;
        this.notificationId = notificationId;
        this.packageName = packageName;
        this.flags = flags;
        this.title = title;
        this.subText = subText;
        this.tickerText = tickerText;
        this.bigText = bigText;
        // Calls equals on packageName, so packageName must not be null, and an AppContext instance
        // must already exist.
        this.smsPackage = isDefaultSmsPackage(packageName);

        this.linkFlags = new HashMap<>();

        if (text == null) {
            this.text = null;
        } else {
            // The ellipsis is stripped only from texts of 50 or more characters, and the original
            // length is checked; for example, a 53-character text ending in "..." becomes 50
            // characters.
            if (text.length() >= 50) {
                if (text.endsWith("...")) {
                    text = text.substring(0, text.length() - "...".length());
                } else if (text.endsWith("…")) {
                    text = text.substring(0, text.length() - "…".length());
                }
            }
            // After trimming, text that is a prefix of bigText is replaced by the full big text;
            // for example, "Meet at noon" becomes "Meet at noon tomorrow" when that is the big
            // text.
            if (bigText != null && bigText.startsWith(text)) {
                text = bigText;
            }
            this.text = text;
        }
    }

    private void addLinkFlags(KnownPackageChecker knownPackageChecker, NotificationField notificationField) {
        String textToCheck = getFieldText(notificationField);

        if (textToCheck == null)
            return;

        for (String link : extractUrls(knownPackageChecker, textToCheck)) {
            // A link found in several fields accumulates their bits; a link found in TEXT and
            // BIG_TEXT gets 0x02 | 0x10 = 0x12.
            Integer flags = linkFlags.get(link);
            if (flags == null)
                flags = 0;
            linkFlags.put(link, flags | notificationField.flag);
        }
	}

    public static StatusNotification fromStatusBarNotification(final StatusBarNotification statusBarNotification, final int uid) {
        if (statusBarNotification == null)
            return null;

        Notification androidNotification = statusBarNotification.getNotification();
        if (androidNotification == null)
            return null;

        // Group summaries return null, as do a null input, a missing Notification and the app's
        // own package.
        if ((androidNotification.flags & Notification.FLAG_GROUP_SUMMARY) != 0)
            return null;

        String packageName = statusBarNotification.getPackageName();

        if (AppStateManager.getInstance().isOwnPackage(packageName))
            return null;

        int notificationId = statusBarNotification.getId();

        return new StatusNotification(uid,
                notificationId,
                packageName,
                getStringExtra(androidNotification.extras, Notification.EXTRA_TITLE),
                getStringExtra(androidNotification.extras, Notification.EXTRA_TEXT),
                getStringExtra(androidNotification.extras, Notification.EXTRA_BIG_TEXT),
                getStringExtra(androidNotification.extras, Notification.EXTRA_SUB_TEXT),
                androidNotification.tickerText != null ? androidNotification.tickerText.toString() : null,
                androidNotification.flags,
                androidNotification.when);
    }

    /**
     * Synchronized together with the linksComputed flag, so concurrent callers scan the text only
     * once and all see the finished map.
     */
    private synchronized Map<String, Integer> computeLinkFlags() {
        if (linksComputed)
            return linkFlags;

        KnownPackageChecker knownPackageChecker = KnownPackageChecker.getInstance();

        addLinkFlags(knownPackageChecker, NotificationField.TEXT);
        addLinkFlags(knownPackageChecker, NotificationField.SUB_TEXT);
        addLinkFlags(knownPackageChecker, NotificationField.TICKER_TEXT);
        addLinkFlags(knownPackageChecker, NotificationField.BIG_TEXT);

        // The title is scanned last, and only when the package is neither on the ignored list nor
        // the default SMS app.
        if (!ignoredPackages.contains(getPackageName()) && !smsPackage) {
            addLinkFlags(knownPackageChecker, NotificationField.TITLE);
        }

        linksComputed = true;

        return linkFlags;
    }

    /**
     * Reads an extra as String or other CharSequence text; a missing key or any other type yields
     * null.
     */
    private static String getStringExtra(Bundle bundle, String key) {
        try {
            // Plain String values are returned directly; any other type throws ClassCastException,
            // and the next cast is tried.
            return (String) bundle.get(key);
        } catch (ClassCastException ee1) {
            try {
                CharSequence value = (CharSequence) bundle.get(key);
                return value != null ? value.toString() : null;
            } catch (ClassCastException ee2) {
                try {
                    // An ApplicationInfo value gives null without a report; any other non-text
                    // type is reported with its key, then also gives null.
                    ApplicationInfo value = (ApplicationInfo) bundle.get(key);
                } catch (ClassCastException e3) {
                    ErrorReporter.getInstance().report(new ClassCastException(String.format(Locale.UK, "%s (key: \"%s\")", e3.getMessage(), key)));
                }
                return null;
            }
        }
    }

    private Set<String> extractUrls(final KnownPackageChecker knownPackageChecker, final String text) {
        return LinkExtractor.extractDomains(Patterns.WEB_URL, Patterns.IP_ADDRESS, knownPackageChecker, text);
    }

    private boolean isDefaultSmsPackage(String packageName) {
        return packageName.equals(Telephony.Sms.getDefaultSmsPackage(AppContext.requireInstance()));
    }

    public int getUid() {
        return uid;
    }

    public String getBigText() {
        return bigText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatusNotification that = (StatusNotification) o;
        return notificationId == that.notificationId &&
                flags == that.flags &&
                postTime == that.postTime &&
                Objects.equals(packageName, that.packageName) &&
                Objects.equals(title, that.title) &&
                Objects.equals(text, that.text) &&
                Objects.equals(bigText, that.bigText) &&
                Objects.equals(tickerText, that.tickerText) &&
                Objects.equals(subText, that.subText);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public int hashCode() {
        // The alert-once bit is masked out, so notifications that differ only in that bit share a
        // hash, although equals still tells them apart.
        return Objects.hash(packageName, title, text, bigText, tickerText, subText, notificationId, flags & ~Notification.FLAG_ONLY_ALERT_ONCE, postTime);
	}

    public int getNotificationId() {
        return notificationId;
    }

    public String getDeepLink() {
        // With no text there is nothing to resolve; a null result from resolve is not cached, so
        // resolution is tried again on the next call.
        if (text == null)
            return null;

        if (cachedDeepLink != null)
            return cachedDeepLink;

        cachedDeepLink = new LinkResolver(DeviceInfo.getInstance(), KnownPackageChecker.getInstance(), text, ErrorReporter.getInstance(), Logger.getInstance())
                .withConfig(ConfigProvider.getInstance(AppContext.requireInstance()).getConfig())
                .resolve();

        return cachedDeepLink;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSubText() {
        return subText;
    }

    public String getText() {
        return text;
    }

    public String getFieldText(NotificationField notificationField) {
        switch (notificationField) {
            case TITLE:
                return getTitle();
            case TEXT:
                return getText();
            case SUB_TEXT:
                return getSubText();
            case TICKER_TEXT:
                return getTickerText();
            case BIG_TEXT:
                return getBigText();
            default:
                return null;
        }
    }

    public String getTickerText() {
        return tickerText;
    }

    public String getTitle() {
        return title;
    }

    public Set<String> getLinkKeys() {
        // Returns a copy, so callers cannot change the cached map; the first call triggers the
        // link scan.
        return new HashSet<>(computeLinkFlags().keySet());
    }

    public Map<String, Integer> getLinkFlagMap() {
        return new HashMap<>(computeLinkFlags());
    }

    public UUID getUuid() {
		return uuid;
	}

    @Override
    public String toString() {
        return "";
    }

    public boolean isSmsPackage() {
        return smsPackage;
    }
}
