/*
 * Builds a settings-changed event only when a setting's value differs from the last value cached
 * for it. It reuses the ID of an already stored settings-changed event for the same feature and
 * setting. The cache in EventsCachingManager is updated before the database read, and the event
 * details are stored as a JSON string in the event's extra field.
 */
package com.lantavia.karma.managers

import android.database.sqlite.SQLiteDatabaseLockedException
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.lantavia.karma.cache.Event
import com.lantavia.karma.cache.EventsDao
import com.google.gson.GsonBuilder

internal class EventManager(private val dao: EventsDao) {
    private val EVENT_SETTINGS_CHANGED = "m_setting_changed"
    private val FIELD_FEATURE = "feature"
    private val FIELD_SETTING_NAME = "setting_name"
    private val FIELD_SETTING_NEW_VALUE = "setting_new_value"
    private val FIELD_SOURCE = "source"
    private val FIELD_SETTING_OLD_VALUE = "setting_old_value"
    private val FIELD_REASON = "reason"

    fun createSettingsChangedEvent(
        feature: String,
        settingName: String,
        settingNewValue: String,
        reason: String? = null,
        settingOldValue: String? = null,
        source: String? = null
    ): Event? {
        val currentValue = EventsCachingManager.getSettingState(feature, settingName)
        // An empty cached value, whether the setting was never seen or prefs were never
        // initialized, always leads on to an event. For example, a cached "on" with a new "on"
        // returns null.
        if (currentValue.isNotEmpty() && currentValue == settingNewValue) { // return if no change
            return null
        } else { // there's a change, we need to cache the new value
            // The new value stays cached even if the database read below fails and null is
            // returned.
            EventsCachingManager.saveSettingState(feature, settingName, settingNewValue)
        }

        val events: List<Event>
        try {
            // Reads are serialized on the shared DAO lock; a locked database is reported to the
            // crash reporter and yields null.
            events = synchronized(EventsDao.dbLock) {
                dao.getEventsByName(EVENT_SETTINGS_CHANGED)
            }
        } catch (exception: SQLiteDatabaseLockedException) {
            SharedUtils.getCrashReporter()?.report(SQLiteDatabaseLockedException("createSettingsChangedEvent() - Caught SQLiteDatabaseLockedException when trying to perform dao.getEventsByName(event) -> process name = ${EventsDao.processName}}"))
            BDUtils.logDebugError("--test--", "createSettingsChangedEvent() - Caught SQLiteDatabaseLockedException when trying to perform dao.getEventsByName(event) -> process name = ${EventsDao.processName}")
            return null
        }

        var e: Event? = null
        for (event in events) {
            @Suppress("UNCHECKED_CAST")
            val details = GsonBuilder().serializeNulls().create().fromJson(event.extra, Map::class.java) as Map<String, Any?>?
            if (details != null && details[FIELD_FEATURE] == feature && details[FIELD_SETTING_NAME] == settingName && details[FIELD_SETTING_NEW_VALUE] != settingNewValue) {
                // change feature and name is the same, but change new value
                e = event
                break
            }
        }

        val details: MutableMap<String, String> = HashMap()
        details[FIELD_FEATURE] = feature
        details[FIELD_SETTING_NAME] = settingName
        details[FIELD_SETTING_NEW_VALUE] = settingNewValue

        // Each optional field is left out when it is null or empty.
        if (source?.isNotEmpty() == true) {
            details[FIELD_SOURCE] = source
        }
        if (settingOldValue?.isNotEmpty() == true) {
            details[FIELD_SETTING_OLD_VALUE] = settingOldValue
        }
        if (reason?.isNotEmpty() == true) {
            details[FIELD_REASON] = reason
        }

        val event = Event(EVENT_SETTINGS_CHANGED, extra = GsonBuilder().serializeNulls().create().toJson(details))
        if (e != null) {
            // Copying the matched ID gives the new event the identity of the stored one.
            event.id = e!!.id
        }

        return event
    }
}
