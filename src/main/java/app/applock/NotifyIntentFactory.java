/*
 * Builds the intent that opens the malware screen for a pending record chosen in the app-lock
 * list.
 */
package app.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lantavia.security.antimalware.NotifyUserMalware;

import common.Preconditions;

import app.malware.PendingAppRecord;

public class NotifyIntentFactory {

    public static Intent createMalwareIntent(PendingAppRecord record, Context context, Activity activity) {
        Intent intent = new Intent(activity, NotifyUserMalware.class);
        intent.putExtra("from_appLock", true);
        intent.putExtra("on_demand", true);
        intent.putExtra("appName", record.detail);
        intent.putExtra("packageName", record.packageName);
        intent.putExtra("threatName", record.title);
        intent.putExtra("filePath", record.label);
        intent.putExtra("source", "app_lock_list");

        // onStorage is added only when the record has a label, which is also sent as filePath.
        if (record.label != null) {
            intent.putExtra("onStorage", true);
        }

        // When the package needs a user action, that action is started here and null is returned,
        // so the caller must not start any intent.
        if (Preconditions.needsUserAction(context, record.packageName)) {
            Preconditions.startUserAction(activity, record.packageName, 13);
            return null ;
        } else {
            return intent;
        }
    }
}
