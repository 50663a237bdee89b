package com.lantavia.applock.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.lock2.AppLockManager

/**
 * Hands the screen, user and clock changes the lock engine reacts to (screen on/off, unlock, user
 * switch, time change) to the polling service, as its start action.
 */
class UserProfilesReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: return
        if (AppLockManager.isInitialized()) {
            AppLockManager.requireInstance().refreshLockState(action)
        }
    }
}
