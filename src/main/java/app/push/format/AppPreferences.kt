/*
 * Reads and writes a few app settings in the private "connect.global" SharedPreferences file. init
 * must run before any other method, because every accessor uses the lateinit mPrefs. All writes
 * use apply, so they are asynchronous.
 */
package app.push.format

import android.content.Context
import android.content.SharedPreferences

object AppPreferences {
  private lateinit var mPrefs: SharedPreferences

  fun init(context: Context) {
    mPrefs = context.getSharedPreferences("connect.global", Context.MODE_PRIVATE)
  }

  fun setActivityId(activityId: String?) = mPrefs.edit().putString("activity_id", activityId).apply()

  /**
   * A null id removes the key instead of storing null.
   */
  fun setServiceId(serviceId: String?) {
    if (serviceId != null) {
      mPrefs.edit().putString("service_id", serviceId).apply()
      return
    }
    mPrefs.edit().remove("service_id").apply()
  }

  fun clearServiceId() = setServiceId(null)

  fun getServiceId(): String? = mPrefs.getString("service_id", null)

  fun getAppId(): String? = mPrefs.getString("app_id", null)

  fun isManagementApp(): Boolean = mPrefs.getBoolean("management_app", false)

  fun setAppId(appId: String) = mPrefs.edit().putString("app_id", appId).apply()

  fun clearAll() = mPrefs.edit().clear().apply()
}
