/*
 * Builder extensions that copy a JsonObject's entries, optionally skipping one key, plus a check
 * for JSON object text.
 */
package velroro

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder

fun JsonObjectBuilder.copyExcept(jsonObject: JsonObject, exception: String) {
    val keys = jsonObject.keys

    for (key in keys) {

        if (key == exception) {
            continue
        }

        val value = jsonObject[key]
        if (value != null)
            this.put(key, value)
    }
}

fun JsonObjectBuilder.copyAll(existingObj: JsonObject) {
    val keys = existingObj.keys

    for (key in keys) {
        val value = existingObj[key]
        if (value != null)
            this.put(key, value)
    }
}

/**
 * True only for text that parses as a JSON object; arrays and primitives give false.
 */
fun String.isValidJson(): Boolean {
    return try {
        CloudJsonObject(this)
        true
    } catch (e: Exception) {
        false
    }
}
