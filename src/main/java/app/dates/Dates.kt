package app.dates

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Milliseconds of the date written in the given pattern (device time zone); null when it does not
 * parse.
 */
fun parseToMillis(date: String, pattern: String): Long? = try {
    SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(date)?.time
} catch (e: ParseException) {
    null
}
