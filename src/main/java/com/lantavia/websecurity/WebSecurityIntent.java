package com.lantavia.websecurity;

/**
 * Receivers filter on URL_SCAN_RESULT and read the ResultInfo stored under the URL_RESULT extra.
 */
public class WebSecurityIntent {
    public static final class INTENT_ACTION {
        /**
         * Action intent when an URL has been scanned
         */
        public static final String URL_SCAN_RESULT = "com.lantavia.websecurity.URL_SCAN_RESULT";
    }

    public static final class INTENT_XTRAS {
        /**
         * Extra containing the result for an URL scan
         */
        public static final String URL_RESULT = "URL_RESULT";
    }
}
