/*
 * Lists the categories of app that a notification alert can be attributed to.
 */
package com.lantavia.zenlavex.sdk.commands

enum class AppCategory {
    MAIL_CLIENT,
    SMS_APP,
    MESSAGING,
    SOCIAL_MEDIA,
    BROWSER,
    OTHER
}
