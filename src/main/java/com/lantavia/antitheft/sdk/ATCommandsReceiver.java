package com.lantavia.antitheft.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantavia.antitheft.sdk.commands.ANTITHEFT;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.commands.CommandParams;
import app.commands.CommandsManager;
import app.events2.EventDispatcher;
import app.evrovio.logging.EvroVioLogger;
import app.location.LocationUtils;

/**
 * Receives the anti-theft commands pushed from the cloud (registered by
 * AntitheftManager.registerCommandReceiver on the push broadcast for this app id). A push whose
 * app_fields are not a valid command is dropped. Commands, each only while its switch is on:
 * "locate" uploads a fresh location fix; "lock" sets the "password" (when given), locks the device
 * and sounds the alarm when "sound" is true, then reports the lock result; "wipe" erases the device
 * and reports the wipe result; "alert" raises EVT_ALARM_RECEIVED with its "message" and "sound".
 * The work runs off the main thread, one command at a time.
 */
public class ATCommandsReceiver extends BroadcastReceiver {
    private static final String TAG = "ATCommandsReceiver";

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        CommandParams command = CommandsManager.parseBundle(intent.getExtras());
        if (command == null) {
            EvroVioLogger.INSTANCE.logDebugWithTag(TAG, "push is not a command, dropped");
            return;
        }
        Context appContext = context.getApplicationContext();
        worker.execute(() -> execute(appContext, command.getCommand(), command.getCommandParams()));
    }

    private static void execute(Context context, String command, JSONObject params) {
        EvroVioLogger.INSTANCE.logDebugWithTag(TAG, "command: " + command);
        switch (command) {
            case "locate":
                if (AntitheftUtils.isLocateEnabled()) {
                    LocationUtils.createStrategy().dispatchAction(context, 3);
                }
                break;
            case "lock":
                if (!AntitheftUtils.isLockEnabled()) {
                    CloudMessageManager.reportLockResult(context, 709);
                    break;
                }
                int lockResult = LockManager.getInstance(context)
                        .resetPasswordAndLock(params.optString("password", null), params.optBoolean("sound", false));
                CloudMessageManager.reportLockResult(context, lockResult);
                break;
            case "wipe":
                String wipeResult;
                if (!AntitheftUtils.isWipeEnabled()) {
                    wipeResult = "WIPE_OFF";
                } else if (!WipeManager.INSTANCE.isWipeAllowed()) {
                    wipeResult = "DEVICE_ADMIN_OFF";
                } else {
                    wipeResult = WipeManager.INSTANCE.wipeDevice() ? "WIPE_FULL_OK" : "WIPE_FAIL";
                }
                CloudMessageManager.reportWipeResult(context, wipeResult);
                break;
            case "alert":
                EventDispatcher.INSTANCE.dispatch(new ANTITHEFT.EVT_ALARM_RECEIVED(
                        params.optBoolean("sound", false), params.optString("message", null)));
                break;
            default:
                EvroVioLogger.INSTANCE.logDebugWithTag(TAG, "unknown command, dropped: " + command);
                break;
        }
    }
}
