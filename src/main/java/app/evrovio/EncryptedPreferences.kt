/*
 * Wraps an encrypted SharedPreferences file with typed getters and setters, and getters return the
 * given default when a key is missing. The master key and the encrypted store are both built when
 * the object is constructed, so construction itself reaches the keystore and the preferences file.
 */
package app.evrovio

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedPreferences(private val context: Context) {

    companion object

    /**
     * Keys and values are encrypted with a master key using the AES256_GCM scheme, kept through
     * MasterKey.
     */
    private val masterKey: MasterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "evrovio_service_encrypted_shared_pref",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    /**
     * A single editor is created up front and reused by every put method, and each put commits
     * asynchronously with apply.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()

    fun getInt(key: String, defaultValue: Int = 0) = prefs.getInt(key, defaultValue)

    fun getString(key: String, defaultValue: String? = null) = prefs.getString(key, defaultValue)

    fun getStringSet(key: String, default: Set<String> = emptySet()) = prefs.getStringSet(key, default)

    fun getBoolean(key: String, defaultValue: Boolean = false) = prefs.getBoolean(key, defaultValue)

    fun putInt(key: String, value: Int) = editor.putInt(key, value).apply()
    fun putString(key: String, value: String?) = editor.putString(key, value).apply()
    fun putStringSet(key: String, value: Set<String>) = editor.putStringSet(key, value).apply()
    fun putBoolean(key: String, value: Boolean) = editor.putBoolean(key, value).apply()

    /**
     * Unlike the put methods, this opens a fresh editor instead of the shared one, and it also
     * applies asynchronously.
     */
    fun remove(key: String) = prefs.edit().remove(key).apply()
}
