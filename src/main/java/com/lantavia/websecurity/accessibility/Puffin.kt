/*
 * Supplies Puffin's package name, url id and progress-bar id to the Browser base; delete-button
 * and loading-detection behavior come from Browser.
 */
package com.lantavia.websecurity.accessibility

import com.lantavia.websecurity.R

class Puffin : Browser() {
    companion object {
        const val APP_NAME = "Puffin Cloud Browser"
        const val PACKAGE_NAME = "com.cloudmosa.puffinFree"
        @JvmField
        val ICON_RESID = R.drawable.puffin
        /**
         * The url id points at a web title text view rather than a view named as a url bar.
         */
        private val URL_ID = arrayOf("com.cloudmosa.puffinFree:id/webTitleTextView")
        private val PROGRESS_ID = arrayOf("com.cloudmosa.puffinFree:id/progressBar")
        private val TAG = Puffin::class.java.simpleName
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
