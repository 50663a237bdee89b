package com.lantavia.privacysdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import account.repository.AccountRepository;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.scheduler.TaskScheduler;
import settings.PeriodicCheckSettings;
import time.Clock;

import java.util.concurrent.TimeUnit;

public class CheckReceiver extends BroadcastReceiver {
  private static final String TAG = CheckReceiver.class.getSimpleName();
  private static CheckReceiver instance = null;

  /**
   * Registers at most once per process; later calls are ignored until unregister clears the
   * instance.
   */
  public static void register(Context context) {
    if (instance == null) {
      IntentFilter intentFilter = new IntentFilter("com.lantavia.security.action.ACCOUNT_PRIVACY_CHECK");
      instance = new CheckReceiver();
      context.registerReceiver(instance, intentFilter);
    }
  }

  /**
   * Pass the same context that was given to register, since Android only unregisters a receiver
   * from the context that registered it.
   */
  public static void unregister(Context context) {
    if (instance != null) {
      context.unregisterReceiver(instance);
      instance = null;
    }
  }

  @Override
  public void onReceive(Context context, Intent i) {
    if (context != null && i != null) {
      String action = i.getAction();
      if (!TextUtils.isEmpty(action)) {
        BDUtils.logDebug(TAG, "accountPrivacy.CheckReceiver receive " + action);
        if (TextUtils.equals(action, "com.lantavia.security.action.ACCOUNT_PRIVACY_CHECK")) {
          // The timestamp is read before the check runs, so the delay is measured from the
          // previously recorded check.
          long lastCheckTimestamp = PeriodicCheckSettings.INSTANCE.getLastCheckTime();
          long delay = TimeUnit.DAYS.toMillis(1) - (Clock.now() - lastCheckTimestamp);
          if (delay <= 0) {
            delay = TimeUnit.DAYS.toMillis(1);
          }
          AccountRepository.INSTANCE.performCheck(false, null, true);
          // Reschedules the next check after the remaining part of the daily interval, converted
          // to seconds, e.g. a last check 2 h ago means the next check is due in 22 h. With no
          // check recorded, or a day or more elapsed, the next check is due in a full day.
          TaskScheduler.getInstance(context).scheduleOneOffReplacing(0, "com.lantavia.security.action.ACCOUNT_PRIVACY_CHECK", null, TimeUnit.MILLISECONDS.toSeconds(delay), true, true);
        }
      }
    }
  }

  /**
   * Uses the same task name as onReceive, so this replaces any pending check rather than adding
   * one.
   */
  public static void scheduleDaily(Context context) {
    TaskScheduler.getInstance(context).scheduleOneOffReplacing(0, "com.lantavia.security.action.ACCOUNT_PRIVACY_CHECK", null, TimeUnit.DAYS.toSeconds(1), true, true);
  }

  public static void cancelDaily(Context context) {
    TaskScheduler.getInstance(context).cancelOneOffTask("com.lantavia.security.action.ACCOUNT_PRIVACY_CHECK");
  }
}
