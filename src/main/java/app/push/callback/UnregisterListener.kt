/*
 * Single-method callback for an unregister id, implementable with a lambda.
 */
package app.push.callback

fun interface UnregisterListener {
    fun onUnregister(unregisterId: String)
}
