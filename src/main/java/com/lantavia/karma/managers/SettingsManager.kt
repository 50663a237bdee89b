/*
 * Persists the reports-enabled flag in private SharedPreferences obtained from the application
 * context.
 */
package com.lantavia.karma.managers

import android.content.Context
import android.content.SharedPreferences

object SettingsManager {
    private var prefs: SharedPreferences? = null

    private const val PREFS_FILE_NAME = "karma.sdk.settings"

    private const val PREF_KARMA_REPORTS_STATUS = "PREF_KARMA_REPORTS_STATUS"

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Returns true by default once initialized, but false before init because prefs is still null;
     * the setter silently does nothing until then.
     */
    fun getKarmaReportsStatus() = prefs?.getBoolean(PREF_KARMA_REPORTS_STATUS, true) ?: false

    fun setKarmaReportsStatus(enabled: Boolean) {
        prefs?.edit()?.putBoolean(PREF_KARMA_REPORTS_STATUS, enabled)?.apply()
    }

}
