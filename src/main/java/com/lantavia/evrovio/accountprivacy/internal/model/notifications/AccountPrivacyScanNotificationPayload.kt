/*
 * Payload telling a scan notification whether new leaks were found.
 */
package com.lantavia.evrovio.accountprivacy.internal.model.notifications

data class AccountPrivacyScanNotificationPayload(
    val newLeaksFound: Boolean
)
