/*
 * Reads the user's group memberships from the JSON array stored in ConnectLoginSettings.userGroups
 * and offers lookups over them. getGroups parses that string with Gson on every call, so
 * getActiveGroup and findGroup each re-read and re-parse the stored settings instead of using a
 * cached list.
 */
package com.bd.android.connect.login

import com.google.gson.Gson
import app.util.GroupMembership

object LoginGroups {

    /**
     * Returns the first membership flagged active in list order, or null when none is flagged or
     * the list is empty.
     */
    fun getActiveGroup(): GroupMembership? {
        for (membership: GroupMembership in getGroups()) {
            if (membership.isActiveGroup)
                return membership
        }
        return null
    }

    fun getGroups(): List<GroupMembership> {
        val instance = ConnectLoginCloudComm
        val connectLoginSettings = ConnectLoginSettings.getInstance()
        val userGroups = connectLoginSettings?.userGroups
        val groups: Array<GroupMembership>? = Gson().fromJson(
            ConnectLoginSettings.getInstance()?.userGroups,
            Array<GroupMembership>::class.java
        )
        val asList = groups?.toList()

        instance.log("[getGroups] ConnectLoginSettings instance: $connectLoginSettings --- userGroups: $userGroups --- groups: $asList")

        // Missing settings or a null userGroups string give an empty list, and so does a null Gson
        // result such as one from empty input.
        val groupsJson = ConnectLoginSettings.getInstance()?.userGroups ?: return emptyList()
        val array: Array<GroupMembership> = Gson().fromJson(
            groupsJson,
            Array<GroupMembership>::class.java
        ) ?: return emptyList()
        return array.toList()
    }

    /**
     * Linear search on exact contextId equality; if several memberships share an id, the first in
     * list order wins.
     */
    fun findGroup(contextId: String): GroupMembership? {
        for (membership: GroupMembership in getGroups()) {
            if (contextId == membership.contextId)
                return membership
        }
        return null
    }
}
