package com.lantavia.lambada.gplay.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bd.android.shared.WorkManagerUtilsKt;
import com.bd.android.shared.velroro.BdCloudComm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.cloud.CloudStandIn;
import startup.AppInitializer;

/**
 * The app reputation report: GooglePlayControlWorker sends AppRepControl's report to the cloud (the
 * stand-in), at most once in 12 hours; a second run inside the window schedules the retry instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReputationReportTest {

    @After
    public void tearDown() throws Exception {
        CloudStandIn.stopRunning();
    }

    private static List<CloudStandIn.Call> awaitReports(CloudStandIn cloud, int count) throws InterruptedException {
        List<CloudStandIn.Call> reports = cloud.calls("lambada_app_rep_control", "");
        for (int i = 0; i < 1500 && reports.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            reports = cloud.calls("lambada_app_rep_control", "");
        }
        return reports;
    }

    @Test
    public void reportIsSentOnceInItsWindow() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Android names the app's main process after its package; WorkManager runs work only there.
        context.getApplicationInfo().processName = context.getPackageName();
        // WorkManager is one per process; an earlier test's application may hold it.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        CloudStandIn cloud = CloudStandIn.start();
        AppInitializer.init(context);
        BdCloudComm.initialize(context, "nimbus-client");
        WorkManager workManager = WorkManagerUtilsKt.getSafeWMInstance(context);

        workManager.enqueue(OneTimeWorkRequest.from(GooglePlayControlWorker.class));
        List<CloudStandIn.Call> reports = awaitReports(cloud, 1);
        assertEquals(1, reports.size());
        JSONObject report = reports.get(0).params;
        assertTrue(report.getBoolean("cs"));
        assertTrue(report.has("d"));
        assertTrue(report.has("gpv"));
        assertEquals(0, report.getLong("com_h"));

        // Inside the 12 hours nothing more is sent (the worker schedules itself for the time left).
        OneTimeWorkRequest again = OneTimeWorkRequest.from(GooglePlayControlWorker.class);
        workManager.enqueue(again);
        WorkInfo info = null;
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            info = workManager.getWorkInfoById(again.getId()).get();
            if (info != null && info.getState().isFinished()) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        assertEquals(1, cloud.calls("lambada_app_rep_control", "").size());
    }
}
