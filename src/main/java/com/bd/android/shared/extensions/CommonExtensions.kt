package com.bd.android.shared.extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.Locale

/**
 * Compares two lists and returns true if they are equal, false otherwise.
 *
 * @param newList the list to compare with
 * @return true if the lists are equal, false otherwise
 */
fun List<Any?>.areEqual(newList: List<Any?>): Boolean =
    this.size == newList.size && this.zip(newList).all { it.first == it.second }

/**
 * Compares two lists and returns true if they are not equal, false otherwise.
 *
 * @param newList the list to compare with
 * @return true if the lists are not equal, false otherwise
 */
fun List<Any?>.areNotEqual(newList: List<Any?>): Boolean = !this.areEqual(newList)

/**
 * Returns the first index of a delimiter in a string and the delimiter itself.
 *
 * @param text the string to be searched
 * @param delimiters the list of delimiters to be searched for
 *
 * @return the first index of a delimiter in the string and the delimiter itself
 */
fun String.firsIndexOfBetween(text: String, delimiters: List<String>): Pair<Int, String> {
    // minIndex starts at text.length, so when no delimiter occurs the result is (text.length, "").
    // The receiver string is not read; only text is searched.
    var minIndex: Int = text.length
    var nearestSecondaryText = ""
    delimiters.forEach { delimiter ->
        val index = text.indexOf(delimiter)
        // The strict < means that on a tie the delimiter listed first wins. For example, "a,b;c"
        // with [";", ","] gives (1, ","). An empty delimiter matches at index 0 of any non-empty
        // text.
        if (index != -1 && index < minIndex) {
            minIndex = index
            nearestSecondaryText = delimiter
        }
    }
    return Pair(minIndex, nearestSecondaryText)
}

/**
 * Returns the full language code for a locale.
 */
fun Locale.getFullLanguage() = "$language-$country"

/**
 * Grouping symbols come from the default locale. For example, 1234567 becomes "1,234,567" under
 * Locale.US.
 */
fun Long.getStringWithSeparators(): String = DecimalFormat("#,###").format(this)

/**
 * Checks if a string is not null or empty.
 *
 * @receiver The string to check.
 * @return `true` if the string is not null and not empty, `false` otherwise.
 */
fun String?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()

/**
 * Checks if the current string is different from the provided otherString.
 *
 * @param otherString the string to compare with the current string
 * @param allowNullOrEmpty if true, allows the current string to be null or empty
 * @return true if the current string is different from otherString based on the specified conditions, false otherwise
 */
fun String?.isNotTheSame(otherString: String, allowNullOrEmpty: Boolean = false) =
    if (allowNullOrEmpty) otherString != this else this.isNotNullOrEmpty() && otherString != this

/**
 * Extension function to safely get an Int value from a JSONObject that may or may not have the key.
 *
 * @param key The key to retrieve the value for.
 * @return The value for the given key, or null if the key does not exist.
 */
fun JSONObject.optIntIfExists(key: String): Int? = if (this.has(key)) this.optInt(key) else null

/**
 * Extension function to safely get a Long value from a JSONObject that may or may not have the key.
 *
 * @param key The key to retrieve the value for.
 * @return The value for the given key, or null if the key does not exist.
 */
fun JSONObject.optLongIfExists(key: String): Long? = if (this.has(key)) this.optLong(key) else null

/**
 * Extension function to safely get a String value from a JSONObject that may or may not have the key.
 *
 * @param key The key to retrieve the value for.
 * @return The value for the given key, or null if the key does not exist.
 */
fun JSONObject.optStringIfExists(key: String): String? = if (this.has(key)) this.optString(key) else null

/**
 * The multiplier is 10^decimals, and kotlin.math.round rounds ties to the even neighbour. For
 * example, 1.23456.round(2) is round(123.456) / 100 = 1.23. With zero or negative decimals, repeat
 * does nothing, so the value is rounded to a whole number.
 */
fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return kotlin.math.round(this * multiplier) / multiplier
}

/**
 * An empty iterable gives 0. The Long sum wraps silently on overflow.
 */
fun <T> Iterable<T>.sumByLong(selector: (T) -> Long): Long {
    var sum: Long = 0L
    for (element in this) {
        sum += selector(element)
    }
    return sum
}

/**
 * A null list produces an empty JSONArray rather than null.
 */
fun List<String>?.toJSONArray() = JSONArray().also {
    this?.forEach { item ->
        it.put(item)
    }
}

/**
 * Converts a JSONArray to a list of strings.
 *
 * @return A list of strings built from the JSONArray.
 */
fun JSONArray?.toListOfStrings(): List<String> {
    val list = mutableListOf<String>()
    if (this != null) {
        // The try wraps the whole loop. If getString throws at index i, items before i are kept
        // and the rest are dropped silently.
        try {
            for (i in 0 until this.length()) {
                val item = this.getString(i)
                list.add(item)
            }
        } catch (e: JSONException) {
        }
    }
    return list
}

/**
 * Malformed input and an empty array look the same to the caller.
 */
fun String.toSafeJSONArray(): JSONArray = try {
    JSONArray(this)
} catch (e: JSONException) {
    JSONArray()
}

/**
 * Converts a String to a JSONObject, returning an empty JSONObject if the conversion fails.
 *
 * This function attempts to parse the String as a JSONObject. If the parsing fails due to
 * a JSONException, it returns a new, empty JSONObject instead of throwing an exception.
 *
 * @return A JSONObject parsed from the String, or an empty JSONObject if the parsing fails.
 */
fun String.toSafeJSONObject(): JSONObject = try {
    // Malformed input and "{}" look the same to the caller.
    JSONObject(this)
} catch (e: JSONException) {
    JSONObject()
}

/**
 * Converts a JSONArray to a list of strings.
 *
 * @return A list of strings built from the JSONArray, or an empty list if the JSONArray is null.
 */
@Throws(JSONException::class)
fun JSONArray?.toStringList(): List<String> {
    // Unlike toListOfStrings, a JSONException from getString reaches the caller here.
    return this?.let {
        (0 until length()).map { getString(it) }
    } ?: emptyList()
}
