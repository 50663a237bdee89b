/*
 * Supplies Huawei Browser's package name and ids for its url bar, delete button and location-bar
 * progress bar to the Browser base.
 */
package com.lantavia.websecurity.accessibility

import com.lantavia.websecurity.R

class HuaweiBrowser : Browser() {
    companion object {
        const val APP_NAME = "Huawei Browser"
        const val PACKAGE_NAME = "com.huawei.browser"
        @JvmField
        val ICON_RESID = R.drawable.huawei_logo
        private val URL_ID = arrayOf("com.huawei.browser:id/url_bar")
        private val DELETE_BUTTON = arrayOf("com.huawei.browser:id/delete_button")
        private val PROGRESS_ID = arrayOf("com.huawei.browser:id/location_bar_progress_bar")
        private val TAG = HuaweiBrowser::class.java.simpleName
    }

    override fun getPackageName(): String {
        return PACKAGE_NAME
    }

    /**
     * Of the browsers shown, only this class and Brave override this method, so only these two
     * name a delete button.
     */
    override fun getDeleteButtonId(): Array<String> {
        return DELETE_BUTTON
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
