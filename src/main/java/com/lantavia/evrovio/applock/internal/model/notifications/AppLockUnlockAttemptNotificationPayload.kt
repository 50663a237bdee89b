package com.lantavia.evrovio.applock.internal.model.notifications

import com.lantavia.applock.sdk.commands.UnlockType

/**
 * Data for one failed-unlock-attempt notification: the app, whether an intruder photo was taken,
 * and how the unlock was tried.
 */
internal data class AppLockUnlockAttemptNotificationPayload(
    val packageName: String,
    val hasPhoto: Boolean,
    val unlockType: UnlockType?
)
