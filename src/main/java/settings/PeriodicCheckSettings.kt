package settings

import android.content.Context
import android.content.SharedPreferences
import com.lantavia.accountprivacy.sdk.commands.AccountPrivacy
import com.lantavia.evrovio.sdk.core.EvroVioProvider

/**
 * The account privacy SDK's stored state: the periodic check switch and its days, the last check
 * times, the limits the cloud reports and the last account list (JSON). Kept in the SDK settings
 * file, which EvroVioSettings.clear() wipes; with no SDK context nothing is stored and the
 * defaults are read.
 */
object PeriodicCheckSettings {

    private const val PREFS = "evrovio.sdk.settings.prefs"
    private const val KEY_ENABLED = "account_privacy_periodic_check_enabled"
    private const val KEY_DAYS = "account_privacy_periodic_check_days"
    private const val KEY_LAST_CHECK = "account_privacy_last_check_time"
    private const val KEY_LAST_TIME_LIMIT_CHECK = "account_privacy_last_time_limit_check"
    private const val KEY_SCAN_LIMIT = "account_privacy_scan_limit"
    private const val KEY_INVENTORY_LIMIT = "account_privacy_inventory_limit"
    private const val KEY_ACCOUNTS = "account_privacy_accounts_json"

    private val prefs: SharedPreferences?
        get() = EvroVioProvider.context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun isEnabled(): Boolean = prefs?.getBoolean(KEY_ENABLED, false) ?: false

    @JvmStatic
    fun isPeriodicCheckEnabled(): Boolean = isEnabled()

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        prefs?.edit()?.putBoolean(KEY_ENABLED, enabled)?.apply()
    }

    @JvmStatic
    fun getDays(): Int = prefs?.getInt(KEY_DAYS, AccountPrivacy.DEFAULT_CHECK_PERIOD_VALUE)
        ?: AccountPrivacy.DEFAULT_CHECK_PERIOD_VALUE

    @JvmStatic
    fun setDays(days: Int) {
        prefs?.edit()?.putInt(KEY_DAYS, days)?.apply()
    }

    var lastCheckTime: Long
        get() = prefs?.getLong(KEY_LAST_CHECK, 0L) ?: 0L
        set(value) {
            prefs?.edit()?.putLong(KEY_LAST_CHECK, value)?.apply()
        }

    var lastTimeLimitCheck: Long
        get() = prefs?.getLong(KEY_LAST_TIME_LIMIT_CHECK, 0L) ?: 0L
        set(value) {
            prefs?.edit()?.putLong(KEY_LAST_TIME_LIMIT_CHECK, value)?.apply()
        }

    @JvmStatic
    fun getScanLimit(): Int = prefs?.getInt(KEY_SCAN_LIMIT, 0) ?: 0

    @JvmStatic
    fun setScanLimit(limit: Int) {
        prefs?.edit()?.putInt(KEY_SCAN_LIMIT, limit)?.apply()
    }

    @JvmStatic
    fun getInventoryLimit(): Int = prefs?.getInt(KEY_INVENTORY_LIMIT, 0) ?: 0

    @JvmStatic
    fun setInventoryLimit(limit: Int) {
        prefs?.edit()?.putInt(KEY_INVENTORY_LIMIT, limit)?.apply()
    }

    @JvmStatic
    fun getAccountsJson(): String = prefs?.getString(KEY_ACCOUNTS, "") ?: ""

    @JvmStatic
    fun setAccountsJson(json: String) {
        prefs?.edit()?.putString(KEY_ACCOUNTS, json)?.apply()
    }
}
