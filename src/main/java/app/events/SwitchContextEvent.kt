/*
 * Reports whether switching group membership succeeded, with an optional error and the old and new
 * groups, both possibly null.
 */
package app.events

import app.util.GroupMembership

data class SwitchContextEvent(
        val isSuccess: Boolean,
        val error: String? = null,
        val oldGroup: GroupMembership? = null,
        val newGroup: GroupMembership? = null
) {
    override fun toString(): String {
        return "SwitchContextEvent(isSuccess=$isSuccess, error=$error, oldGroup=$oldGroup, newGroup=$newGroup)"
    }
}
