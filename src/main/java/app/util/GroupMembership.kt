package app.util

import com.google.gson.annotations.SerializedName as c_2

/**
 * Outside code can read these properties but never assign them. groupId, isAccepted, created and
 * memberLabel are private and are only read by toString.
 */
class GroupMembership {


	@c_2("context_id")
	var contextId: String? = null
		private set

	@c_2("group_label")
	var groupLabel: String? = null
		private set

	@c_2("group_id")
	private var groupId: String? = null

	@c_2("group_type")
	var groupType: String? = null
		private set

	@c_2("role")
	var role: String? = null
		private set

	@c_2("current")
	var isActiveGroup = false
		private set

	@c_2("invite_accepted")
	private var isAccepted  = false
	@c_2("created")
	private var created = Long.MIN_VALUE


	@c_2("member_label")
	private var memberLabel: String? = null

	override fun toString(): String {
		return "\n\t context_id: $contextId" + "\n\t group_label: $groupLabel" + "\n\t group_id: $groupId" + "\n\t group_type: $groupType" + "\n\t role: $role" + "\n\t current: $isActiveGroup" + "\n\t inviteAccepted: $isAccepted" + "\n\t created: $created" + "\n\t memberLabel: $memberLabel"

	}


}
