/*
 * Open base class holding a private string-to-integer hash map.
 */
package app.lifecycle

internal open class IntValueMap {
  private val values: MutableMap<String, Int> = HashMap()
}
