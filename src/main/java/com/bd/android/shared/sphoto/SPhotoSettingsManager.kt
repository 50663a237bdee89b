/*
 * Stores snap photo settings and photo history in one private SharedPreferences file, with
 * separate keys for the app lock and anti-theft screens. initialize creates the single instance
 * and also keeps the connect source JSON; getInstance throws until it has run. Each screen's
 * history is a Gson-serialized LinkedList of SPhotoData. getSPhotoItems, saveSPhotoItems,
 * updateShowNotificationSPhotoItems and deleteOldSPhotoItems each read or rewrite that whole list.
 * Most accessors are synchronized on the instance, while initialize, getInstance and dispose lock
 * on a shared companion object.
 */
package com.bd.android.shared.sphoto

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.bd.android.shared.NotInitializedException
import com.google.gson.Gson
import org.json.JSONObject
import java.io.File
import java.util.LinkedList

class SPhotoSettingsManager private constructor(private val context: Context, private val connectSource: JSONObject?) {
    /**
     * All keys live in this one file, so dispose clears every setting and both histories at once.
     */
    private var mPrefs: SharedPreferences = context.getSharedPreferences("BDAntitheftSDK_PREFERENCES", Context.MODE_PRIVATE)

    companion object {
        private const val PREF_SNAP_PHOTO_ITEMS_DEVICE = "PREF_SNAP_PHOTO_ITEMS_DEVICE"
        private const val PREF_SNAP_PHOTO_ENABLED_DEVICE = "PREF_SNAP_PHOTO_ENABLED_DEVICE"
        private const val PREF_SNAP_PHOTO_ITEMS_APPLOCK = "PREF_SNAP_PHOTO_ITEMS_APPLOCK"
        private const val PREF_SNAP_PHOTO_ENABLED_APPLOCK = "PREF_SNAP_PHOTO_ENABLED"
        private const val PREF_SNAP_PHOTO_NEW_EVENT = "PREF_SNAP_PHOTO_NEW_EVENT"
        private const val PREF_SNAP_PHOTO_FOCUS_EVENT = "PREF_SNAP_PHOTO_FOCUS_EVENT"
        private const val PREF_SNAP_PHOTO_UPLOAD_CENTRAL = "PREF_SNAP_PHOTO_UPLOAD_CENTRAL"
        private const val PREF_UNLOCK_FAILED_ATTEMPTS_SPM = "PREF_UNLOCK_SPM_FAILED_ATTEMPTS"
        // Guards instance creation, lookup and dispose; the synchronized instance methods use the
        // instance monitor instead, so the two locks do not exclude each other.
        private val mLock = Object()
        @SuppressLint("StaticFieldLeak")
        private var instance: SPhotoSettingsManager? = null
        @SuppressLint("StaticFieldLeak")
        private var sourceJson: JSONObject? = null
        @JvmStatic
        val source: JSONObject?
            get() = sourceJson

        // Every call builds a new instance and replaces both the stored instance and the source
        // JSON; objects obtained earlier keep working on the same preferences file.
        @JvmStatic
        fun initialize(context: Context, connectSource: JSONObject?): SPhotoSettingsManager = synchronized(mLock) {
            SPhotoSettingsManager(context, connectSource).also { instance = it }.also { sourceJson = connectSource }
        }

        @JvmStatic
        fun getInstance(): SPhotoSettingsManager = synchronized(mLock) {
            instance ?: throw NotInitializedException("Snap Photo Settings Manager not initialized. Make sure you called " +
                    "initialize() first.")
        }
    }

    /**
     * Tells whether the flag was ever written for the screen, which getSPhotoEnabled cannot show
     * because it returns false for a missing key.
     */
    fun containsSPhotoSetting(screen: SPhotoManager.Screen): Boolean {
        return when (screen) {
            SPhotoManager.Screen.APPLOCK -> {
                mPrefs.contains(PREF_SNAP_PHOTO_ENABLED_APPLOCK)
            }
            SPhotoManager.Screen.ANTITHEFT -> {
                mPrefs.contains(PREF_SNAP_PHOTO_ENABLED_DEVICE)
            }
        }
    }

    @Synchronized
    fun getSPhotoEnabled(screen: SPhotoManager.Screen): Boolean {
        return when (screen) {
            SPhotoManager.Screen.APPLOCK -> {
                mPrefs.getBoolean(PREF_SNAP_PHOTO_ENABLED_APPLOCK, false)
            }
            SPhotoManager.Screen.ANTITHEFT -> {
                mPrefs.getBoolean(PREF_SNAP_PHOTO_ENABLED_DEVICE, false)
            }
        }
    }

    @Synchronized
    fun setSPhotoEnabled(screen: SPhotoManager.Screen, enabled: Boolean) {
        when (screen) {
            SPhotoManager.Screen.APPLOCK -> {
                mPrefs.edit().putBoolean(PREF_SNAP_PHOTO_ENABLED_APPLOCK, enabled).apply()
            }
            SPhotoManager.Screen.ANTITHEFT -> {
                mPrefs.edit().putBoolean(PREF_SNAP_PHOTO_ENABLED_DEVICE, enabled).apply()
            }
        }
    }

    /**
     * Writes the same value to both screens as two separate apply() calls.
     */
    @Synchronized
    fun setSPhotoEnabled(enabled: Boolean) {
        setSPhotoEnabled(SPhotoManager.Screen.APPLOCK, enabled)
        setSPhotoEnabled(SPhotoManager.Screen.ANTITHEFT, enabled)
    }

    @Synchronized
    fun setSPhotoNewEvent(newEvent: Boolean) {
        mPrefs.edit().putBoolean(PREF_SNAP_PHOTO_NEW_EVENT, newEvent).apply()
    }

    @get:Synchronized
    val sPhotoNewEvent: Boolean
        get() = mPrefs.getBoolean(PREF_SNAP_PHOTO_NEW_EVENT, false)

    @Synchronized
    fun setSPhotoFocusEvent(newEvent: Boolean) {
        mPrefs.edit().putBoolean(PREF_SNAP_PHOTO_FOCUS_EVENT, newEvent).apply()
    }

    @get:Synchronized
    val sPhotoFocusEvent: Boolean
        get() = mPrefs.getBoolean(PREF_SNAP_PHOTO_FOCUS_EVENT, false)

    @Synchronized
    fun setSPhotoUploadEnabled(enabled: Boolean) {
        mPrefs.edit().putBoolean(PREF_SNAP_PHOTO_UPLOAD_CENTRAL, enabled).apply()
    }

    @get:Synchronized
    val sPhotoUploadEnabled: Boolean
        get() = mPrefs.getBoolean(PREF_SNAP_PHOTO_UPLOAD_CENTRAL, false)

    val unlockFailedAttemptsSPManager : Int
        get() = mPrefs.getInt(PREF_UNLOCK_FAILED_ATTEMPTS_SPM, 0)
    /**
     * Read-modify-write: a stored 2 becomes 3. apply() updates the in-memory value at once, so an
     * immediate read of unlockFailedAttemptsSPManager already sees 3.
     */
    fun incrementFailedAttemptsSPManager() {
        val counter = mPrefs.getInt(PREF_UNLOCK_FAILED_ATTEMPTS_SPM, 0)
        mPrefs.edit().putInt(PREF_UNLOCK_FAILED_ATTEMPTS_SPM, counter + 1).apply()
    }

    fun resetUnlockFailedAttemptsSPManager() {
        mPrefs.edit().putInt(PREF_UNLOCK_FAILED_ATTEMPTS_SPM, 0).apply()
    }

    /**
     * When the key is missing, the empty default is passed to Gson. A null result is replaced by a
     * new empty list, so callers always get a mutable list.
     */
    @Synchronized
    fun getSPhotoItems(screen: SPhotoManager.Screen): LinkedList<SPhotoData> {
        val jsonString: String?
        val result: LinkedList<SPhotoData>?
        jsonString = when (screen) {
            SPhotoManager.Screen.APPLOCK -> {
                mPrefs.getString(PREF_SNAP_PHOTO_ITEMS_APPLOCK, "")
            }
            SPhotoManager.Screen.ANTITHEFT -> {
                mPrefs.getString(PREF_SNAP_PHOTO_ITEMS_DEVICE, "")
            }
        }
        result = Gson().fromJson<LinkedList<SPhotoData>>(jsonString, SPhotoManager.SPHOTO_ITEMS_TYPE)
        return result ?: LinkedList()
    }

    @Synchronized
    fun saveSPhotoItems(screen: SPhotoManager.Screen, photos: LinkedList<SPhotoData>) {
        // Replaces the whole stored list for the screen; an empty list is stored as an empty JSON
        // array rather than removing the key.
        val serializedResult = Gson().toJson(photos, SPhotoManager.SPHOTO_ITEMS_TYPE)

        when (screen) {
            SPhotoManager.Screen.APPLOCK -> {
                mPrefs.edit().putString(PREF_SNAP_PHOTO_ITEMS_APPLOCK, serializedResult).apply()
            }
            SPhotoManager.Screen.ANTITHEFT -> {
                mPrefs.edit().putString(PREF_SNAP_PHOTO_ITEMS_DEVICE, serializedResult).apply()
            }
        }


    }

    /**
     * Writes the app lock flag only when its key is absent, so later calls never override a stored
     * choice; the anti-theft flag is untouched.
     */
    @Synchronized
    fun setDefaultSPhotoAppsState(isConfigured: Boolean) {
        if (!mPrefs.contains(PREF_SNAP_PHOTO_ENABLED_APPLOCK)) {
            if (isConfigured) {
                setSPhotoEnabled(SPhotoManager.Screen.APPLOCK, true)
            } else {
                setSPhotoEnabled(SPhotoManager.Screen.APPLOCK,false)
            }
        }
    }

    /**
     * For anti-theft every item is cleared. For app lock, only items whose appName equals the
     * argument are cleared, or all items when the argument is null or empty. For example, "X"
     * clears X's items and leaves the others showing.
     */
    @Synchronized
    fun updateShowNotificationSPhotoItems(screen: SPhotoManager.Screen, appName: String?) {
        val jsonString: String?
        val result: LinkedList<SPhotoData>?
        jsonString = when (screen) {
            SPhotoManager.Screen.APPLOCK -> {
                mPrefs.getString(PREF_SNAP_PHOTO_ITEMS_APPLOCK, "")
            }
            SPhotoManager.Screen.ANTITHEFT -> {
                mPrefs.getString(PREF_SNAP_PHOTO_ITEMS_DEVICE, "")
            }
        }
        result = Gson().fromJson<LinkedList<SPhotoData>>(jsonString, SPhotoManager.SPHOTO_ITEMS_TYPE)
        // Nothing stored for this screen: return without writing, so no empty list is saved.
        if (result == null) {
            return
        }
        if (screen == SPhotoManager.Screen.ANTITHEFT) {
            for (item in result) {
                item.showNotification = false
            }
        } else {
            for (item in result) {
                if (TextUtils.equals(appName, item.appName) || TextUtils.isEmpty(appName)) {
                    item.showNotification = false
                }
            }
        }
        saveSPhotoItems(screen, result)
    }

    /**
     * Drops entries with no file name or a non-positive time from both histories, and rewrites a
     * list only if something was removed. If anything was dropped, or the legacy key existed,
     * every file listed in filesDir is deleted, not only the files of dropped entries.
     */
    @Synchronized
    fun deleteOldSPhotoItems(filesDir: File?) {
        var deleteFiles = false
        // items saved under the legacy key are dropped together with their files
        if (mPrefs.contains("PREF_SNAP_PHOTO_ITEMS")) {
            mPrefs.edit().remove("PREF_SNAP_PHOTO_ITEMS").apply()
            deleteFiles = true
        }

        for (screen in SPhotoManager.Screen.values()) {
            val items = getSPhotoItems(screen)

            var edited = false

            // An explicit iterator allows entries to be removed while walking the list.
            val iterator = items.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item.fileName == null || item.time <= 0) {
                    edited = true
                    iterator.remove()
                    deleteFiles = true
                }
            }
            if (edited) {
                saveSPhotoItems(screen, items)
            }
        }

        if (deleteFiles && filesDir != null) {
            // listFiles() returns null when filesDir is not a readable directory, and then nothing
            // is deleted.
            filesDir.listFiles()?.forEach {
                it.delete()
            }
        }
    }

    /**
     * Clears every key in the file, including settings and both histories, but leaves instance and
     * sourceJson set, so getInstance still returns this object.
     */
    fun dispose() {
        synchronized(mLock) {
            mPrefs.edit().clear()?.apply()
        }
    }
}
