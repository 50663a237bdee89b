package com.lantavia.websecurity.accessibility;

import android.content.Context;
import android.text.TextUtils;

import com.lantavia.websecurity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide holder of the browser lists, built from two string resources and a fixed package
 * list. Construction throws RuntimeException when a resource breaks the rules below.
 */
public class AccessibilityUtils {

    private static final int DEFAULT_API_LEVEL = 23;
    private static AccessibilityUtils mInstance;
    private List<String> mExcludedBrowsers = new ArrayList<>();
    private List<String> mBrowsersInAccessibilityConfigFile = new ArrayList<>();
    private List<String> mSupportedBrowsers = null;

    /**
     * Order matters. Building the supported list checks every package against the config-file list
     * and then applies exclusions, so both resources must be read first.
     */
    private AccessibilityUtils(Context context) {
        getBrowsersFromAccessibilityFile(context);
        getExcludedBrowsersFromStringResource(context);
        getSupportedBrowsersPackageNames();
    }

    /**
     * Lazy and not synchronized. The Context is used only on the first call; later calls ignore
     * it.
     */
    public static AccessibilityUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccessibilityUtils(context);
        }

        return mInstance;
    }

    /**
     * Always rebuilds, replacing any existing instance and rereading both resources.
     */
    public static void initialize(Context context) {
        mInstance = new AccessibilityUtils(context);
    }

    private void getBrowsersFromAccessibilityFile(Context context) {
        // Comma-separated package names with no spaces, e.g. "a.b,c.d" gives ["a.b", "c.d"]. An
        // empty value fails at once.
        String browsers = context.getString(R.string.WEB_SEC_PKG_NAMES);
        if (TextUtils.isEmpty(browsers)) {
            throw new RuntimeException("WEB_SEC_PKG_NAMES is null or empty");
        }

        if (browsers.contains(" ")) {
            throw new RuntimeException("WEB_SEC_PKG_NAMES contains spaces");
        }

        // Arrays.asList gives a fixed-size list, which is only read with contains.
        mBrowsersInAccessibilityConfigFile = Arrays.asList(browsers.split(","));
    }

    private void getExcludedBrowsersFromStringResource(Context context) {
        String excludedBrowsers = context.getString(R.string.WEB_SEC_EXCLUDED_BROWSERS);

        // An empty exclusion resource is allowed and leaves the list empty.
        if (TextUtils.isEmpty(excludedBrowsers)) {
            return;
        }

        if (excludedBrowsers.contains(" ")) {
            throw new RuntimeException("WEB_SEC_EXCLUDED_BROWSERS contains spaces");
        }

        mExcludedBrowsers = Arrays.asList(excludedBrowsers.split(","));
    }

    public boolean useAccessibility() {
        return true;
    }

    public boolean shouldAnnounceChanges(){
        useAccessibility();
        return false;
    }

    public List<BrowserDescription> getSupportedBrowsers() {
        List<BrowserDescription> browsers = new ArrayList<>();

        if (!useAccessibility()) {
            return Arrays.asList(
                    new BrowserDescription("com.sec.android.app.sbrowser", "Samsung Internet", SamsungBrowser.ICON_RES, false),
                    new BrowserDescription("com.android.browser", "Internet", -1, true),
                    new BrowserDescription("com.htc.sense.browser", "Htc", -1, true),
                    new BrowserDescription(Chrome.PACKAGE_NAME, Chrome.APP_NAME, Chrome.ICON_RESID, false)
            );
        }

        // Output order follows mSupportedBrowsers, not the switch. Packages without a case are
        // skipped silently. The constructor sets mSupportedBrowsers, so it is non-null here.
        for (String packageName : mSupportedBrowsers) {
            switch (packageName) {
                case "com.opera.browser":
                    browsers.add(new BrowserDescription("com.opera.browser",
                            "Opera", OperaBrowser.ICON_RES, false));
                    break;
                case "com.opera.mini.native":
                    browsers.add(new BrowserDescription("com.opera.mini.native",
                            OperaMini.APP_NAME, OperaMini.ICON_RESID, false));
                    break;
                case "com.sec.android.app.sbrowser":
                    browsers.add(new BrowserDescription("com.sec.android.app.sbrowser",
                            "Samsung Internet", SamsungBrowser.ICON_RES, false));

                    break;
                case "com.android.browser":
                    browsers.add(new BrowserDescription("com.android.browser",
                            "Internet", -1, true));

                    break;
                case "com.htc.sense.browser":
                    browsers.add(new BrowserDescription("com.htc.sense.browser",
                            "Htc", -1, true));
                    break;
                case "com.android.chrome":
                    browsers.add(new BrowserDescription("com.android.chrome",
                            Chrome.APP_NAME, Chrome.ICON_RESID, false));
                    break;
                case "org.mozilla.firefox":
                    browsers.add(new BrowserDescription("org.mozilla.firefox",
                            Firefox.APP_NAME, Firefox.ICON_RESID, false));
                    break;
                case "mobi.mgeek.TunnyBrowser":
                    browsers.add(new BrowserDescription("mobi.mgeek.TunnyBrowser",
                            Dolphin.APP_NAME, Dolphin.ICON_RESID, false));
                    break;
                case "com.yandex.browser":
                    browsers.add(new BrowserDescription("com.yandex.browser",
                            "Yandex Browser", Yandex.ICON_RESID, false));
                    break;
                case "com.duckduckgo.mobile.android":
                    browsers.add(new BrowserDescription("com.duckduckgo.mobile.android",
                            "DuckDuckGo", DuckDuckGo.ICON_RESID, false));
                    break;
                case "com.microsoft.emmx":
                    browsers.add(new BrowserDescription("com.microsoft.emmx",
                            Edge.APP_NAME, Edge.ICON_RESID, false));
                    break;
                case "com.huawei.browser":
                    browsers.add(new BrowserDescription("com.huawei.browser",
                            "Huawei Browser", HuaweiBrowser.ICON_RESID, false));
                    break;
                case "com.brave.browser":
                    browsers.add(new BrowserDescription("com.brave.browser",
                            "Brave", Brave.ICON_RESID, false));
                    break;
                case "org.mozilla.focus":
                    browsers.add(new BrowserDescription("org.mozilla.focus",
                            "Firefox Focus", FirefoxFocus.ICON_RESID, false));
                    break;
                case "com.cloudmosa.puffinFree":
                    browsers.add(new BrowserDescription("com.cloudmosa.puffinFree",
                            "Puffin Cloud Browser", Puffin.ICON_RESID, false));
                    break;
            }
        }

        return browsers;
    }

    /**
     * Built once: a fixed list, checked against WEB_SEC_PKG_NAMES, then pruned by exclusions.
     * Every call returns the same mutable list.
     */
    List<String> getSupportedBrowsersPackageNames() {

        if (mSupportedBrowsers == null) {
            // Copied into an ArrayList so remove() works. A bare Arrays.asList list is fixed-size
            // and would throw UnsupportedOperationException.
            mSupportedBrowsers = new ArrayList<>(Arrays.asList(
                    "com.brave.browser",
                    "com.huawei.browser",
                    "com.microsoft.emmx",
                    "com.sec.android.app.sbrowser",
                    "com.opera.browser",
                    "com.opera.mini.native",
                    "com.android.browser",
                    "com.htc.sense.browser",
                    "org.mozilla.firefox",
                    "mobi.mgeek.TunnyBrowser",
                    "com.android.chrome",
                    "com.yandex.browser",
                    "com.duckduckgo.mobile.android",
                    "org.mozilla.focus",
                    "com.cloudmosa.puffinFree"
            ));

            // Every supported package must be declared in WEB_SEC_PKG_NAMES, or construction
            // fails. This runs before exclusions, so an excluded package must still be declared.
            for (String browserPackageName : mSupportedBrowsers) {
                if (!mBrowsersInAccessibilityConfigFile.contains(browserPackageName)) {
                    throw new RuntimeException("WEB_SEC_PKG_NAMES does not contain " + browserPackageName);
                }
            }

            // Loops over the exclusion list rather than mSupportedBrowsers, so removal does not
            // disturb iteration. Unknown names are ignored, and remove drops only the first match.
            for (String browserPackageName : mExcludedBrowsers) {
                if (mSupportedBrowsers.contains(browserPackageName)) {
                    mSupportedBrowsers.remove(browserPackageName);
                }
            }
        }

        return mSupportedBrowsers;
    }

    /**
     * Returns a new Browser on each call. Returns null for a null or empty name, or for a package
     * not left in mSupportedBrowsers after exclusions.
     */
    Browser getBrowser(String packageName) {

        if (packageName == null || packageName.isEmpty()) {
            return null;
        }

        if (!mSupportedBrowsers.contains(packageName)) {
            return null;
        }

        Browser browser = null;

        switch (packageName) {
            case "com.cloudmosa.puffinFree":
                browser = new Puffin();
                break;
            case "com.android.chrome":
                browser = new Chrome();
                break;
            case "org.mozilla.firefox":
                browser = new Firefox();
                break;
            case "org.mozilla.focus":
                browser = new FirefoxFocus();
                break;
            case "com.microsoft.emmx":
                browser = new Edge();
                break;
            case "mobi.mgeek.TunnyBrowser":
                browser = new Dolphin();
                break;
            case "com.sec.android.app.sbrowser":
                browser = new SamsungBrowser();
                break;
            case "com.htc.sense.browser":
                browser = new HtcBrowser();
                break;
            case "com.opera.browser":
                browser = new OperaBrowser();
                break;
            case "com.opera.mini.native":
                browser = new OperaMini();
                break;
            case "com.duckduckgo.mobile.android":
                browser = new DuckDuckGo();
                break;
            case "com.yandex.browser":
                browser = new Yandex();
                break;
            case "com.android.browser":
                browser = new AndroidBrowser();
                break;
            case "com.huawei.browser":
                browser = new HuaweiBrowser();
                break;
            case "com.brave.browser":
                browser = new Brave();
                break;
        }

        return browser;
    }

    /**
     * True if any bit of type is set in eventTypes. For example, 0b0101 with 0b0100 gives true;
     * type 0 always gives false.
     */
    static boolean eventMatchesAnyType(int eventTypes, int type) {
        return (eventTypes & type) != 0;
    }
}
