/*
 * Supplies Brave's package name and fully qualified Android view ids (package:id/name) for its url
 * bar and delete button to the Browser base; every getter returns the same companion array on each
 * call.
 */
package com.lantavia.websecurity.accessibility

import com.lantavia.websecurity.R

class Brave : Browser() {
    companion object {
        const val APP_NAME = "Brave"
        const val PACKAGE_NAME = "com.brave.browser"
        @JvmField
        val ICON_RESID = R.drawable.brave_logo
        private val URL_ID = arrayOf("com.brave.browser:id/url_bar")
        private val DELETE_BUTTON = arrayOf("com.brave.browser:id/delete_button")
        /**
         * Left empty, which matches canDetectLoading() returning false.
         */
        private val PROGRESS_ID = arrayOf<String>()
        private val TAG = Brave::class.java.simpleName
    }

    override fun getPackageName(): String {
        return PACKAGE_NAME
    }

    override fun getUrlBarId(): Array<String> {
        return URL_ID
    }

    override fun getDeleteButtonId(): Array<String> {
        return DELETE_BUTTON
    }

    override fun getTag(): String {
        return TAG
    }

    override fun canDetectLoading(): Boolean {
        return false
    }

    override fun getProgressBarId(): Array<String> {
        return PROGRESS_ID
    }
}
