/*
 * Wraps a kotlinx JsonArray, empty by default. The string constructor throws on text that is not a
 * JSON array, and toString serializes the array back.
 */
package velroro

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

class CloudJsonArray() {
    private var value: JsonArray = JsonArray(listOf())

    companion object {
        private val json = Json {
            explicitNulls = true
        }
    }

    constructor(source:String):this() {
        this.value = json.decodeFromString<JsonArray>(source)
    }

    override fun toString(): String {
        return value.toString()
    }
}
