package com.bd.android.shared.extensions

import android.net.Uri
import android.text.Spannable
import android.text.TextPaint
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date
import java.util.NoSuchElementException
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone

/**
 * The DateTime functions below ignore their receiver and read the current clock. getUtcTime adds
 * the default zone's current offset to UTC now, so its fields show local wall-clock time while
 * tagged UTC. For example, at UTC+2 and 22:30 UTC it gives 00:30 of the next day, and
 * getUtcMidnightTime is then that local day's start.
 */
object Extensions {
    /**
     * Returns the UTC DateTimeZone.
     *
     * @return The UTC DateTimeZone.
     */
    private val UTC get() = DateTimeZone.UTC

    /**********************************
     ** Generic extension functions ***
     **********************************/

    /**
     * Replaces last values of list with new one
     */
    fun<T> MutableList<T>.addNew(newList: List<T>) {
        // If newList is this same list, clear() empties it first and addAll adds nothing.
        clear()
        addAll(newList)
    }

    /**
     * Executes block if condition is true
     *
     * @param condition: calculated condition to be true or false
     * @param block: Block to be executed
     *
     * @return The object it's been extended.
     */
    inline fun <T> T.applyIf(condition: Boolean, block: T.() -> Unit) : T {
        if (condition) {
            block()
        }
        // The receiver is returned whether or not block ran, which allows chaining.
        return this
    }

    /**
     * Returns the value associated with a given key, or throws an exception if the key is not found.
     *
     * @param key the key to retrieve the value for
     * @return the value associated with the specified key
     * @throws NoSuchElementException if the specified key is not found in the map
     */
    fun <K, V> Map<K, V>.getOrThrow(key: K): V {
        // A key mapped to a null value also throws, because null is treated as missing.
        return this[key] ?: throw NoSuchElementException("Key $key not found in map")
    }

    /**
     * Returns the offset of the default time zone in milliseconds for the current [DateTime].
     *
     * @return The offset of the time zone in milliseconds.
     */
    fun DateTime.getTimeZoneOffset(): Int
            = DateTimeZone.getDefault().getOffset(DateTime.now().millis)

    /**
     * Returns a [DateTime] representing the current time in UTC, adjusted for the default time zone offset.
     *
     * @return A [DateTime] object representing the current time in UTC, adjusted for the default time zone offset.
     */
    fun DateTime.getUtcTime(): DateTime
            = DateTime.now(UTC).plusMillis(getTimeZoneOffset())

    /**
     * Returns midnight time in UTC based on current time offset. Useful when we need to perform operations using
     * the same day within the app and server.
     */
    fun DateTime.getUtcMidnightTime(): DateTime
            = getUtcTime().withTimeAtStartOfDay()

    /**
     * Returns the UTC start-of-week time based on utcMidnightTime. Useful when we need to perform operations using
     * the same dayOfWeek within the app and server.
     */
    fun DateTime.getUtcStartOfWeekTime(): DateTime
            = getUtcMidnightTime().withDayOfWeek(DateTimeConstants.MONDAY).withTimeAtStartOfDay()


    /**
     * A null collection counts as empty.
     */
    fun <T> Collection<T>?.notEmpty(): Boolean = this?.isNotEmpty() == true

    /**
     * Removes the underline of all ULR spans of the [Spannable]
     */
    fun Spannable.removeAllUrlSpanUnderline() {
        // Only URLSpans are looked for across the whole text.
        val spans = getSpans(0, length, URLSpan::class.java)
        for (span in spans) {
            // The URLSpan itself is left in place, so links keep working; this added span only
            // turns the underline off.
            val newSpan = object : UnderlineSpan() {
                override fun updateDrawState(tp: TextPaint) {
                    tp.isUnderlineText = false
                }
            }

            // The new span gets the same start and end as its URLSpan.
            setSpan(newSpan, getSpanStart(span), getSpanEnd(span), 0)
        }
    }

    /**
     * Applies the given [block] of code to the current value if it is not null.
     *
     * @param block The code block to be applied to the current value.
     * @return The result of the [block], or null if the current value is null.
     */
    inline fun <T, R> T?.withNotNull(block: T.() -> R): R? {
        // Returns null both when the receiver is null, in which case block does not run, and when
        // block itself returns null.
        return this?.run(block)
    }


    /**
     * Same arithmetic as the top-level Double.round: ties go to even, and non-positive decimals
     * round to a whole number.
     */
    fun Double.round(decimals: Int): Double {
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10 }
        return kotlin.math.round(this * multiplier) / multiplier
    }

    /**
     * Returns the locale-specific string representation of the current [Int].
     *
     * @return The formatted string representation of the current [Int].
     */
    fun Int.toFormattedString(): String =
        NumberFormat.getInstance().format(this)
    /**
     * Returns the locale-specific string representation of the current [Long].
     *
     * @return The formatted string representation of the current [Long].
     */
    fun Long.toFormattedString(): String =
        NumberFormat.getInstance().format(this)

    /**
     * Formats the date as a string using the default date format.
     *
     * @return The formatted date as a string.
     */
    fun Date.toFormattedString(): String = DateFormat.getDateInstance().format(this)

    /**
     * Converts the string to an [Uri] object.
     *
     * @return The deserialized uri.
     */
    fun String.toUri(): Uri {
        // Uri.parse does no validation, so malformed text still yields a Uri.
        return Uri.parse(this)
    }

    /**
     * Parses the string as an integer or returns the provided default value if the string is not a valid integer.
     *
     * @param default The default value to be returned if the string cannot be parsed.
     * @return The parsed integer value or the default value.
     */
    fun String.toSafeInt(default: Int = 0): Int {
        // toInt rejects blanks, decimals and out-of-range values. For example, "12.5" and
        // "2147483648" both return default.
        return try {
            toInt()
        } catch (e: NumberFormatException) {
            default
        }
    }
}
