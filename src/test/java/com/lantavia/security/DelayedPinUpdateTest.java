package com.lantavia.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.bd.android.shared.SharedUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import repository.SignedInApp;

/**
 * An app PIN update the cloud did not take is retried: the task scheduler's broadcast reaches
 * DelayedActionsReceiver (registered in the manifest), which sends the update to the cloud (this
 * machine's stand-in) with the account's login data; once the cloud takes it the PIN counts as synced.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayedPinUpdateTest {

    @Test
    public void retriedPinUpdateReachesTheCloud() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            SharedUtils.setPasswordSync(false);
            JSONObject setting = new JSONObject()
                    .put("setting_name", "antitheft.android.apppin")
                    .put("setting_value", "4711");
            JSONObject task = new JSONObject()
                    .put("service", SharedUtils.SETTINGS_SERVICE)
                    .put("method", "set_one")
                    .put("app_id", AppConfig.fullConnectAppId)
                    .put("payload", setting);
            // As BDTaskWorker hands a scheduled task back: its action, and its data as "payload".
            Intent retry = new Intent("com.bd.android.shared.sdk.intent.ACTION_APPLOCK_PIN_UPDATE")
                    .setPackage(app.context.getPackageName())
                    .putExtra("payload", task.toString());
            assertFalse(SharedUtils.getPasswordSync());

            app.context.sendBroadcast(retry);
            SignedInApp.waitFor(SharedUtils::getPasswordSync);
            assertTrue(SharedUtils.getPasswordSync());
        }
    }
}
