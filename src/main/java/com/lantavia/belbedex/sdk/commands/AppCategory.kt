/*
 * Lists the kinds of apps that a chat alert can come from.
 */
package com.lantavia.belbedex.sdk.commands

enum class AppCategory {
    MAIL_CLIENT,
    SMS_APP,
    MESSAGING,
    SOCIAL_MEDIA,
    BROWSER,
    OTHER
}
