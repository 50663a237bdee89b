/*
 * Enumerates calendar kinds; CALENDAR is the only constant declared.
 */
package calendar

enum class CalendarType {
    CALENDAR
}
