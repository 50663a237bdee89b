/*
 * Supplies Yandex Browser's package name, three url-bar ids and an omnibox progress id to the
 * Browser base, with delete-button and loading-detection behavior left to Browser.
 */
package com.lantavia.websecurity.accessibility

import com.lantavia.websecurity.R

class Yandex : Browser() {
    companion object {
        const val APP_NAME = "Yandex Browser"
        const val PACKAGE_NAME = "com.yandex.browser"
        @JvmField
        val ICON_RESID = R.drawable.yandex_icon
        /**
         * Three ids: the omnibar itself plus its address title text and title view.
         */
        private val URL_ID = arrayOf(
            "com.yandex.browser:id/bro_omnibar",
            "com.yandex.browser:id/bro_omnibar_address_title_text",
            "com.yandex.browser:id/bro_omnibar_address_title_view"
        )
        private val PROGRESS_ID = arrayOf("com.yandex.browser:id/bro_common_omnibox_progress")
        private val TAG = Yandex::class.java.simpleName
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
