/*
 * Reads SDK settings from an XML resource into static fields shared by the whole process.
 * loadConfig walks the parser's events; for string tags named k_xApiKey, k_sensorName,
 * k_bdDisplayName or k_Url, and the integer tag k_syncInterval, it reads the text that follows and
 * stores it. A later loadConfig overwrites only the keys its resource names, so a default resource
 * can be loaded first and a host resource on top. The companion passes KarmaConfigConstructor to
 * LazyHolder, and its getters throw an uninitialized-property exception for a key never loaded.
 */
package karma.events;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.bd.android.shared.BDUtils;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;

import app.nsd.LazyHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class KarmaConfig {
    private final Context context;

    /**
     * Stays -1 until a k_syncInterval entry has been loaded.
     */
    private static int syncInterval = -1;

    public static final int getSyncInterval() {
        return KarmaConfig.syncInterval;
    }

    /**
     * MINUTES is kept when the k_syncInterval entry has no unit attribute.
     */
    private static TimeUnit syncUnit = TimeUnit.MINUTES;

    public static final TimeUnit getSyncUnit() {
        return KarmaConfig.syncUnit;
    }

    /**
     * The context is used only to open the XML resource in loadConfig.
     */
    private KarmaConfig(Context context) {
        this.context = context;
    }

    /**
     * Public entry used by KarmaConfigConstructor; the marker is ignored.
     */
    public KarmaConfig(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    /**
     * xmlId must name an XML resource; Resources.getXml throws for an unknown id, and that
     * exception is rethrown.
     */
    public final void loadConfig(final int xmlId) {
        XmlResourceParser xmlResourceParser = null;
        try {
            xmlResourceParser = context.getResources().getXml(xmlId);
            Intrinsics.checkNotNullExpressionValue(xmlResourceParser, "context.resources.getXml(xmlId)");
            BDUtils.logDebug("Configuration", Intrinsics.stringPlus("name ", xmlResourceParser.getText()));
            xmlResourceParser.next();
            int eventType = xmlResourceParser.getEventType();
            // In XmlPullParser, 1 is END_DOCUMENT and 2 is START_TAG, so the loop runs to the end
            // of the document and looks only at start tags.
            while (eventType != 1) {
                if (eventType != 2) {
                    // Text, end tags and other events are stepped over without a look.
                    eventType = xmlResourceParser.next();
                } else {
                    String name = xmlResourceParser.getName();
                    if (Intrinsics.areEqual(name, "string")) {
                        // String values are matched by their "name" attribute
                        String attName =
                                xmlResourceParser.getAttributeValue(null,
                                        "name");

                        // String tags without a name attribute, or with a name not listed here,
                        // are skipped.
                        if (attName != null) {
                            switch (attName) {
                                case "k_xApiKey":
                                    // next() moves from the start tag onto its text. On an empty
                                    // element getText returns null, the setter's not-null check
                                    // then throws, and loadConfig rethrows that exception.
                                    xmlResourceParser.next();
                                    Companion.setApiKey(xmlResourceParser.getText());
                                    // The API key is logged as a placeholder, unlike the other
                                    // keys.
                                    BDUtils.logDebug("Configuration",
                                            "attNAme = k_xApiKey value = <hidden>");
                                    break;

                                case "k_sensorName":
                                    xmlResourceParser.next();
                                    Companion.setSensorName(xmlResourceParser.getText());
                                    BDUtils.logDebug("Configuration",
                                            Intrinsics.stringPlus("attNAme = k_sensorName value = ", xmlResourceParser.getText()));
                                    break;

                                case "k_bdDisplayName":
                                    xmlResourceParser.next();
                                    Companion.setBdDisplayName(xmlResourceParser.getText());

                                    BDUtils.logDebug("Configuration",
                                            Intrinsics.stringPlus("attNAme = k_bdDisplayName value = ",
                                                    xmlResourceParser.getText()));
                                    break;

                                case "k_Url":
                                    xmlResourceParser.next();
                                    Companion.setKarmaUrl(xmlResourceParser.getText());

                                    BDUtils.logDebug("Configuration",
                                            Intrinsics.stringPlus("attNAme = k_Url value = ", xmlResourceParser.getText()));
                                    break;
                            }
                        }
                    } else if (Intrinsics.areEqual(name, "integer")) {
                        // Sync interval, with its time unit given by the "unit" attribute
                        String attName =
                                xmlResourceParser.getAttributeValue(null,
                                        "name");

                        if (attName.equals("k_syncInterval")) {
                            String unit =
                                    xmlResourceParser.getAttributeValue(null,
                                            "unit");

                            if (unit != null) {
                                // The unit is read before next(), since attributes belong to the
                                // start tag.
                                syncUnit = parseTimeUnit(unit);
                            }

                            xmlResourceParser.next();

                            // For a tag with unit "hours" and text 6, the result is 6 HOURS. Text
                            // such as "6h" makes parseInt throw NumberFormatException after
                            // syncUnit has already been set.
                            syncInterval =
                                    Integer.parseInt(xmlResourceParser.getText());

                            BDUtils.logDebug("Configuration",
                                    "attNAme = k_syncInterval"
                                            + " value = "
                                            + xmlResourceParser.getText() + " " +
                                            "unit" + " = " + unit);
                        }
                    }
                    // For a matched key the parser is already on the text, so this step moves past
                    // it; otherwise it leaves the start tag.
                    eventType = xmlResourceParser.next();
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, including XmlPullParserException and IOException, leaves unchanged
            // and unwrapped, and the finally block still runs.
            throw sneakyThrow(thrown);
        } finally {
            if (xmlResourceParser != null) {
                // The parser is closed on success and on failure.
                xmlResourceParser.close();
            }
        }
    }

    /**
     * Case-sensitive: "seconds" gives SECONDS, while any unlisted string, such as "weeks" or
     * "Minutes", falls through to DAYS.
     */
    private final TimeUnit parseTimeUnit(final String unit) {
        switch (unit) {
            case "millis":
                return TimeUnit.MILLISECONDS;
            case "seconds":
                return TimeUnit.SECONDS;
            case "minutes":
                return TimeUnit.MINUTES;
            case "hours":
                return TimeUnit.HOURS;
            case "days":
            default:
                return TimeUnit.DAYS;
        }
    }

    // Rethrows checked parser exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Written only through the companion setters and read through getters that throw while the
     * field is still null.
     */
    @NotNull
    public static String sensorName;
    @NotNull
    public static String apiKey;
    @NotNull
    public static String bdDisplayName;
    @NotNull
    public static String karmaUrl;

    /**
     * Companion class
     */
    public static final class KarmaConfigCompanion extends LazyHolder<KarmaConfig, Context> {
        private KarmaConfigCompanion() {
            // LazyHolder gets the constructor reference and builds the KarmaConfig from the
            // Context passed to get.
            super(KarmaConfigConstructor.INSTANCE);
        }

        @NotNull
        public final String getSensorName() {
            String str = sensorName;
            if (str != null) {
                return str;
            }
            Intrinsics.throwUninitializedPropertyAccessException("sensorName");
            return null;
        }

        public final void setSensorName(@NotNull String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            KarmaConfig.sensorName = str;
        }

        @NotNull
        public final String getApiKey() {
            String str = apiKey;
            if (str != null) {
                return str;
            }
            Intrinsics.throwUninitializedPropertyAccessException("apiKey");
            return null;
        }

        public final void setApiKey(@NotNull String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            KarmaConfig.apiKey = str;
        }

        @NotNull
        public final String getBdDisplayName() {
            String str = bdDisplayName;
            if (str != null) {
                return str;
            }
            Intrinsics.throwUninitializedPropertyAccessException("bdDisplayName");
            return null;
        }

        public final void setBdDisplayName(@NotNull String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            KarmaConfig.bdDisplayName = str;
        }

        @NotNull
        public final String getKarmaUrl() {
            String str = karmaUrl;
            if (str != null) {
                return str;
            }
            Intrinsics.throwUninitializedPropertyAccessException("karmaUrl");
            return null;
        }

        public final void setKarmaUrl(@NotNull String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            KarmaConfig.karmaUrl = str;
        }

        /**
         * Delegates to the static values, which are the same whichever KarmaConfig instance loaded
         * them.
         */
        public final int getSyncInterval() {
            return KarmaConfig.getSyncInterval();
        }

        @NotNull
        public final TimeUnit getSyncUnit() {
            return KarmaConfig.getSyncUnit();
        }
    }

    @NotNull
    public static final KarmaConfigCompanion Companion = new KarmaConfigCompanion();
}
