/*
 * Wraps one private SharedPreferences file behind null-safe calls. Until initialize supplies a
 * Context, every read returns its default or null and every write does nothing. One lazily created
 * instance is shared through getInstance.
 */
package app.dispatch2

import android.content.Context
import android.content.SharedPreferences

open class PrefsStore {
    private var prefs: SharedPreferences? = null

    open fun getInt(key: String, defValue: Int): Int = prefs?.getInt(key, defValue) ?: defValue

    open fun getLong(key: String, defValue: Long): Long = prefs?.getLong(key, defValue) ?: defValue

    open fun getString(key: String): String? = prefs?.getString(key, null)

    open fun putInt(key: String, value: Int) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        prefs?.edit()?.putInt(key, value)?.apply()
    }

    open fun putLong(key: String, value: Long) {
        prefs?.edit()?.putLong(key, value)?.apply()
    }

    open fun putString(key: String, value: String) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    fun initialize(ctx: Context) {
        prefs = ctx.getSharedPreferences("bd.connect", Context.MODE_PRIVATE)
    }

    companion object {
        private var instance: PrefsStore? = null

        /**
         * Creates the store on the first call and returns that same object afterwards, whether or
         * not it has been initialized.
         */
        fun getInstance(): PrefsStore {
            var store = instance
            if (store == null) {
                store = PrefsStore()
                instance = store
            }
            return store
        }
    }
}
