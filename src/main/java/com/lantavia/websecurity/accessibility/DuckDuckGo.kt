/*
 * Supplies DuckDuckGo's package name, url-bar ids and page-loading indicator id to the Browser
 * base; it overrides no delete-button or loading-detection method, so those come from Browser.
 */
package com.lantavia.websecurity.accessibility

import com.lantavia.websecurity.R

class DuckDuckGo : Browser() {
    companion object {
        const val APP_NAME = "DuckDuckGo"
        const val PACKAGE_NAME = "com.duckduckgo.mobile.android"
        @JvmField
        val ICON_RESID = R.drawable.duckduckgo_icon
        /**
         * Lists both the omnibar container and its text input, so the url area has two candidate
         * ids.
         */
        private val URL_ID = arrayOf(
            "com.duckduckgo.mobile.android:id/omniBarContainer",
            "com.duckduckgo.mobile.android:id/omnibarTextInput"
        )
        private val PROGRESS_ID = arrayOf("com.duckduckgo.mobile.android:id/pageLoadingIndicator")
        private val TAG = DuckDuckGo::class.java.simpleName
    }

    override fun getPackageName(): String {
        return PACKAGE_NAME
    }

    override fun getUrlBarId(): Array<String> {
        return URL_ID
    }

    override fun getTag(): String {
        return TAG
    }

    override fun getProgressBarId(): Array<String> {
        return PROGRESS_ID
    }
}
