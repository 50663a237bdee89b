/*
 * Maps each supported browser package name to the content-provider URIs whose changes should
 * trigger a URL check, so the service can register one observer per installed browser.
 */
package com.lantavia.websecurity;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class BrowserUris {

    private static final Uri browserBookmarksUri = Uri.parse("content://browser/bookmarks");

    private static final Uri sbrowserHistoryUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/history");

    private static final Uri chromeBookmarksUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
    private static final Uri chromeHistoryUri = Uri.parse("content://com.android.chrome.browser/history");

    private static final Uri humaxHistoryUri = Uri.parse("content://com.humaxdigital.ott.browser.browser/history");
    private static final Uri humaxBookmarksUri = Uri.parse("content://com.humaxdigital.ott.browser.browser/bookmarks");

    /**
     * The map cannot be modified. The order inside each array matters because the observer queries
     * the URIs in that order and stops at the first one that returns a cursor. For example, one
     * package is tried bookmarks-first and another history-first.
     */
    static final Map<String, Uri[]> urisByPackage = Collections.unmodifiableMap(new HashMap<String, Uri[]>() {{
        put("com.google.android.browser", new Uri[]{browserBookmarksUri});
        put("com.android.browser", new Uri[]{browserBookmarksUri});

        put("com.sec.android.app.sbrowser", new Uri[]{sbrowserHistoryUri});

        put("com.android.chrome", new Uri[]{chromeBookmarksUri, chromeHistoryUri});

        put("com.humaxdigital.ott.browser", new Uri[]{humaxHistoryUri, humaxBookmarksUri});

    }});

}
