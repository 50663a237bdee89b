/*
 * Wraps an immutable kotlinx JsonObject with typed getters and put and remove methods. Each
 * mutation builds a new JsonObject that copies every entry through copyAll or copyExcept before
 * adding or leaving out a key. Nested values come back as new wrappers parsed from their text, so
 * edits to them do not reach the parent; putObject writes one back.
 */
package velroro

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class CloudJsonObject() {
    private var json: JsonObject = JsonObject(mapOf())

    companion object {
        val jsonConfig = Json {
            explicitNulls = true
        }
    }

    constructor(source: String):this() {
        json = jsonConfig.decodeFromString<JsonObject>(source)
    }

    fun getValue(key: String): Any? {
        val originalValue: JsonElement? = json[key]
        var res: Any? = null

        if (originalValue == null) {
            return null
        }

        // try object, then array, then the primitive forms
        try {
            res = CloudJsonObject(originalValue.toString())
        } catch (e: Exception) {
            try {
                res = CloudJsonArray(originalValue.toString())
            } catch (e: Exception) {
                val textValue = originalValue.jsonPrimitive.content
                res = textValue

                try {
                    res = textValue.toInt()
                } catch (e: Exception) {
                    try {
                        res = textValue.toLong()
                    } catch (e: Exception) {
                        if (res == "true" || res == "false") {
                            res = textValue.toBoolean()
                        }
                    }
                }
            }
        }

        return res
    }

    /**
     * Returns defaultValue when the key is missing; otherwise the value must be an integer
     * primitive.
     */
    fun getInt(key:String, defaultValue:Int = 0): Int {
        val element = json[key] ?: return defaultValue

        val primitive = element.jsonPrimitive ?: return defaultValue

        return primitive.int
    }

    fun getObject(key:String): CloudJsonObject? {
        val element = json[key] ?: return null
        val nested = element.jsonObject ?: return null

        return CloudJsonObject(nested.toString())
    }

    /**
     * Returns an empty array when the key is missing. Unlike getObject, it hands back the raw
     * JsonArray.
     */
    fun getArray(key: String): JsonArray {
        val element = json[key] ?: return JsonArray(listOf())
        return element.jsonArray ?: return JsonArray(listOf())
    }

    /**
     * A JSON string yields its text without quotes; numbers and booleans yield their literal text.
     */
    fun getString(key:String, default: String = ""): String {
        val element = json[key] ?: return default
        val data = element.jsonPrimitive ?: return default

        return data.content ?: return default
    }
    /**
     * Putting an existing key overwrites the copied value, because the builder keeps the last put.
     */
    fun putInt(key: String, value: Int) {
        json = buildJsonObject {
            copyAll(json)
            put(key, JsonPrimitive(value))
        }
    }

    fun putLong(key: String, value: Long) {
        json = buildJsonObject {
            copyAll(json)
            put(key, JsonPrimitive(value))
        }
    }

    fun putString(key: String, value: String) {
        json = buildJsonObject {
            copyAll(json)
            put(key, JsonPrimitive(value))
        }
    }

    /**
     * Stores a snapshot of value's current object, so later puts on value do not show up here.
     */
    fun putObject(key: String, value: CloudJsonObject) {
        json = buildJsonObject {
            copyAll(json)
            put(key, value.json)
        }
    }

    fun remove(key: String) {
        json = buildJsonObject {
            copyExcept(json, key)
        }
    }

    override fun toString(): String {
        return json.toString()
    }
}
