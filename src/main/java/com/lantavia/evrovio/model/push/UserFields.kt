/*
 * Holds optional user-set text, icon and sound flag, and any of them may be null.
 */
package com.lantavia.evrovio.model.push

data class UserFields(
    val text: String?,
    val icon: String?,
    val sound: Boolean?
)
