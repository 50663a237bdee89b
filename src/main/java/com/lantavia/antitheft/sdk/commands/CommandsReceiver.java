/*
 * Broadcast receiver that logs a debug line for any received intent and, when a context is
 * supplied, starts a new CommandProcessor.
 */
package com.lantavia.antitheft.sdk.commands;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import antitheft.CommandProcessor;

public final class CommandsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DebugTest", "Received start command");

        if(context != null ){
            new CommandProcessor().start();
        }
    }

}
