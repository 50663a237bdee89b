/*
 * Holds a JSON payload privately and declares an empty companion object.
 */
package app.events2

import org.json.JSONObject

internal class EventPayload(private val payload: JSONObject) {

    companion object
}
