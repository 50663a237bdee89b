/*
 * Caches the last reported value of each feature setting in private SharedPreferences so
 * EventManager can skip unchanged values. Before init, reads return an empty string and writes are
 * dropped.
 */
package com.lantavia.karma.managers

import android.content.Context
import android.content.SharedPreferences

object EventsCachingManager {
    private const val PREF_PREFIX_SETTINGS = "SETTINGS:"
    private const val PREFS_FILE_NAME = "karma.sdk.events.state.caching"
    private var mPrefs: SharedPreferences? = null

    fun init(ctx: Context) {
        mPrefs = ctx.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Keys take the form SETTINGS::feature:name, with a double colon, because the prefix already
     * ends with one.
     */
    fun getSettingState(feature: String, settingName: String): String =
        mPrefs?.getString("$PREF_PREFIX_SETTINGS:$feature:$settingName", "") ?: ""

    fun saveSettingState(feature: String, settingName: String, value: String) {
        mPrefs?.edit()?.putString("$PREF_PREFIX_SETTINGS:$feature:$settingName", value)
            ?.apply()
    }
}
