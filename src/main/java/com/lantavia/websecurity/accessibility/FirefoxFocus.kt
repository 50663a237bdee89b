/*
 * Supplies Firefox Focus's package name and its toolbar url view and toolbar progress ids to the
 * Browser base, leaving delete-button and loading-detection behavior to Browser.
 */
package com.lantavia.websecurity.accessibility

import com.lantavia.websecurity.R

class FirefoxFocus : Browser() {
    companion object {
        const val APP_NAME = "Firefox Focus"
        const val PACKAGE_NAME = "org.mozilla.focus"
        /**
         * Single id for the toolbar's url view, returned unchanged by getUrlBarId().
         */
        private val URL_ID = arrayOf("org.mozilla.focus:id/mozac_browser_toolbar_url_view")
        private val PROGRESS_ID =
            arrayOf("org.mozilla.focus:id/mozac_browser_toolbar_progress")
        @JvmField
        val ICON_RESID = R.drawable.firefox_focus_icon
        private val TAG = FirefoxFocus::class.java.simpleName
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
