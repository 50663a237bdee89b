/*
 * Broadcast receiver that hands location broadcasts to LocationJobIntentService for background
 * work. It drops the intent unless the manager is initialized, feature 1984 is enabled and the
 * action exactly matches the new-locations action.
 */
package com.lantavia.antitheft.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bd.android.shared.BDUtils;
import com.lantavia.antitheft.sdk.LocationJobIntentService;
import com.lantavia.antitheft.sdk.AntitheftManager;

public class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent == null || context == null){
            return;
        }

        // Checked first so that getInstance below is reached only once the manager is initialized.
        if(!AntitheftManager.isInitialized()){
            return;
        }

        if(!AntitheftManager.getInstance().isFeatureEnabled(1984)){
            return;
        }

        String action = intent.getAction();
        BDUtils.logDebug("BDAPP", "antitheft.LocationReceiver, action=" + action);
        if(TextUtils.isEmpty(action)){
            return;
        }

        if(action.equals("com.lantavia.antitheft.sdk.RECEIVE_NEW_LOCATIONS")){
            LocationJobIntentService.enqueueLocationWork(context, intent);
            return;
        }
    }
}
