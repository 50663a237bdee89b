package com.lantavia.security.migrate_to_ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.lantavia.security.AppConfig;

import bravaLia.BravaLiaHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import repository.SignedInApp;

/**
 * In a build that offers the suite's trial, the trial reminder's broadcast checks for the move and
 * shows its offer to a subscriber who qualifies; the removal broadcast takes the offer away.
 */
@RunWith(RobolectricTestRunner.class)
public class BravaLiaReceiverTest {

    private static void send(SignedInApp app, String action) {
        app.context.sendBroadcast(new Intent(action).setPackage(app.context.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theReminderShowsTheOfferAndTheRemovalTakesItAway() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // a build that offers the trial: the start registers the receiver and queues a first check
            AppConfig.hasTsTrial = true;
            BravaLiaHelper.INSTANCE.scheduleMigrationIfNeeded(app.context);
            // a monthly subscription of the user's own, 20 days left
            long end = System.currentTimeMillis() / 1000 + 20 * 86400;
            SignedInApp.subscribed(true, new JSONObject().put("bundle_id", AppConfig.bundleNameStandalone)
                    .put("type", "end_user").put("life_cycle", "one-time").put("end_date", end).put("expiry", end));

            WorkManager work = WorkManager.getInstance(app.context);
            int checks = work.getWorkInfosByTag(BravaLiaWorker.class.getName()).get().size();
            send(app, "com.lantavia.security.action.MIGRATE_TO_TS_TRIAL");
            // the check waits in WorkManager for the network; the test runs it as WorkManager would
            List<WorkInfo> queued = work.getWorkInfosByTag(BravaLiaWorker.class.getName()).get();
            assertEquals(checks + 1, queued.size());
            WorkInfo check = queued.get(queued.size() - 1);
            assertEquals(WorkInfo.State.ENQUEUED, check.getState());
            WorkerParameters parameters = new WorkerParameters(check.getId(), Data.EMPTY, check.getTags(),
                    new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
            assertEquals(ListenableWorker.Result.success(), new BravaLiaWorker(app.context, parameters).doWork());
            ShadowLooper.idleMainLooper();
            Notification offer = shadowOf(notifications).getNotification(1008);
            assertEquals(app.context.getString(com.chilisecurity.security.R.string.migrate_to_ts_notification_text),
                    shadowOf(offer).getContentText().toString());

            send(app, "com.lantavia.security.action.REMOVE_NOTIFICATION");
            assertNull(shadowOf(notifications).getNotification(1008));
        }
    }
}
