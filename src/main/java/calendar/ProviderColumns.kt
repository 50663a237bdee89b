/*
 * Holds the column lists used to query Android's calendar provider, plus a set of threat
 * categories with their lowercase keys. The column order in each projection fixes the cursor index
 * each value is read from.
 */
package calendar

import android.provider.CalendarContract

object ProviderColumns {

    /**
     * Each constant's type string matches an entry of the ordered list in
     * ZenlaVexManager.pickThreatType, in the same order.
     */
    enum class ThreatType(private val type: String) {
        MALWARE("malware"),
        PHISHING("phishing"),
        FRAUD("fraud"),
        UNTRUSTED("untrusted"),
        MINER("miner"),
        PUA("pua"),
        ;

        fun getType(): String {
            return this.type
        }
    }

    /**
     * Eight columns, one for each of the eight CalendarItem fields.
     */
    private val calendarProjection: Array<String> = arrayOf(
        CalendarContract.Calendars._ID,
        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
        CalendarContract.Calendars.NAME,
        CalendarContract.Calendars.CALENDAR_COLOR,
        CalendarContract.Calendars.VISIBLE,
        CalendarContract.Calendars.SYNC_EVENTS,
        CalendarContract.Calendars.ACCOUNT_NAME,
        CalendarContract.Calendars.ACCOUNT_TYPE,
    )

    /**
     * Five columns covering EventItem's id, calendar id, title, description and location.
     */
    private val eventProjection: Array<String> = arrayOf(
        CalendarContract.Events._ID,
        CalendarContract.Events.CALENDAR_ID,
        CalendarContract.Events.TITLE,
        CalendarContract.Events.DESCRIPTION,
        CalendarContract.Events.EVENT_LOCATION,
    )

    fun getCalendarProjection() = calendarProjection

    fun getEventProjection() = eventProjection
}
