package com.bd.android.shared.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Returns the full name of the day of the week for the current Calendar object.
 *
 * @return The full name of the day of the week (e.g. "Monday", "Tuesday", etc.)
 */
fun Calendar.getFullDayName(): String = getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US) ?: ""

/**
 * Returns the first letter of the full day name of the current calendar's day of the week.
 * Single letter day name is calculated using localised name of the day at certain local.
 *
 * @return String that represents the first letter of the full day name of the current calendar's day of the week.
 */
fun Calendar.getDayOfWeekLetter(): String {
    // Five E's request the narrow day name in the default locale, so the letter depends on the
    // device language. getFullDayName, by contrast, is pinned to Locale.US.
    val format = SimpleDateFormat("EEEEE", Locale.getDefault()) // Day name pattern
    val formattedDate = format.format(this.time)
    // take(1) keeps a single character even where the narrow form is longer.
    return formattedDate.take(1) // Take the first character as the day's letter
}

/**
 * Returns the current month of the year (1-12).
 *
 * @return The current month of the year.
 */
val Calendar.month: Int
    get() = get(Calendar.MONTH) + 1

/**
 * Returns the current month as a two-digit string.
 *
 * @return The current month as a two-digit string.
 */
val Calendar.twoDigitsMonth: String
    get() {
        // Calendar.MONTH is zero-based; month adds one. For example, March is 2 + 1 = 3, shown as
        // "03".
        val month = month
        return if (month < 10) "0$month" else "$month"
    }

/**
 * Returns the current day of the month as a two-digit string.
 *
 */
val Calendar.twoDigitsDay: String
    get() {
        val day = get(Calendar.DAY_OF_MONTH)
        // Day 7 becomes "07"; days 10 to 31 are shown as they are.
        return if (day < 10) "0$day" else "$day"
    }
