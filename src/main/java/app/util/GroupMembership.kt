/*
 * Describes one group membership parsed from JSON by Gson, which fills each field by its
 * SerializedName key. Setters are private, so other code can only read the fields, and toString
 * prints every field, including the private ones that have no getter.
 */
package app.util

import com.google.gson.annotations.SerializedName

class GroupMembership {


	@SerializedName("context_id")
	var contextId: String? = null
		private set

	@SerializedName("group_label")
	var groupLabel: String? = null
		private set

	@SerializedName("group_id")
	private var groupId: String? = null

	@SerializedName("group_type")
	var groupType: String? = null
		private set

	@SerializedName("role")
	var role: String? = null
		private set

	@SerializedName("current")
	var isActiveGroup = false
		private set

	@SerializedName("invite_accepted")
	private var isAccepted  = false
	/**
	 * created keeps Long.MIN_VALUE when the JSON has no created key.
	 */
	@SerializedName("created")
	private var created = Long.MIN_VALUE


	@SerializedName("member_label")
	private var memberLabel: String? = null

	override fun toString(): String {
		return "\n\t context_id: $contextId" + "\n\t group_label: $groupLabel" + "\n\t group_id: $groupId" + "\n\t group_type: $groupType" + "\n\t role: $role" + "\n\t current: $isActiveGroup" + "\n\t inviteAccepted: $isAccepted" + "\n\t created: $created" + "\n\t memberLabel: $memberLabel"

	}


}
