/*
 * Holds three scan counters that each default to zero; the properties are private, so they are
 * read only through getters.
 */
package calendar

data class Statistics(
    private val eventsScanned: Int = 0,
    private val linksScanned: Int = 0,
    private val activeDangerousEvents: Int = 0
) {

    fun getActiveDangerousEvents(): Int = activeDangerousEvents

    fun getEventsScanned(): Int = eventsScanned

    fun getLinksScanned(): Int = linksScanned
}
