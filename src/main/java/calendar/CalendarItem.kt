/*
 * Holds one calendar's column values in private fields, exposing only the account name and account
 * type through accessor methods.
 */
package calendar

data class CalendarItem(
    private val id: Long,
    private val name: String?,
    private val displayName: String?,
    private val color: Int?,
    private val visible: Boolean?,
    private val syncEvents: Boolean?,
    private val accountName: String?,
    private val accountType: String?
) {
    fun accountName(): String? = accountName
    fun getAccountType(): String? = accountType
}
