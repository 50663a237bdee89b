/*
 * Carries one event's fields with defaults, so a bare constructor call gives ids of 0, null text
 * fields, an empty URL map, a false infection flag and an empty authority.
 */
package calendar

data class EventItem(
    private val id: Long = 0,
    private val calendarId: Long = 0,
    private val title: String? = null,
    private val description: String? = null,
    private val location: String? = null,
    private var maliciousUrls: Map<String, String> = LinkedHashMap(),
    private var isInfected: Boolean = false,
    private val authority: String = ""
) {

    fun getAuthority(): String = authority

    fun getCalendarId(): Long = calendarId

    fun getDescription(): String? = description

    fun getId(): Long = id

    fun getLocation(): String? = location

    fun getMaliciousUrls(): Map<String, String> {
        return maliciousUrls
    }

    fun getTitle(): String? = title

    /**
     * isInfected is a constructor property, so data-class equals and hashCode include it and
     * setting it changes comparisons.
     */
    fun setInfected(value: Boolean) {
        isInfected = value
    }
}
