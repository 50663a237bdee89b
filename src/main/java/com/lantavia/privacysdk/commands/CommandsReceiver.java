/*
 * Broadcast receiver that logs a debug line for each broadcast and, when both context and intent
 * are non-null, constructs an AccountController with false and calls addListener on it.
 */
package com.lantavia.privacysdk.commands;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.account.AccountController;

public final class CommandsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DebugTest", "Received start command");
        if (!(context == null || intent == null)) {
            new AccountController(false).addListener();
        }
    }
}
