package com.lantavia.lambada.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import com.lantavia.lambada.scanner.falx.FalxClient;
import com.lantavia.lambada.scanner.falx.FalxScanService;
import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.scanner.ScanTestSupport;
import java.time.Duration;
import lambada.cache.CacheEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import startup.AppInitializer;
import standin.cloud.CloudStandIn;

/**
 * Clean-state rescan: a package whose state must be checked again leaves the clean state at once
 * and is queued for RescanWorker, which rescans it through the APK engine and the cloud and stores
 * the cloud's new verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanStateRescanTest {
    private static final String GAME = "com.example.game";
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        cloud = CloudStandIn.start();
        AppInitializer.init(context);
        // the cloud client the SDK start sets up
        com.bd.android.shared.velroro.BdCloudComm.initialize(context, "nimbus-client");
        ScanTestSupport.installPackage(GAME, ScanTestSupport.makeApk("game.apk", "game classes"));
        // the APK engine service runs in its own process, which Robolectric does not start: its binder is handed over
        FalxScanService engine = Robolectric.buildService(FalxScanService.class).create().get();
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(new Intent(context, FalxScanService.class),
                new ComponentName(context, FalxScanService.class), engine.onBind(new Intent(context, FalxScanService.class)));
        FalxClient.getInstance().bind(AppContext.requireInstance());
        // Android names the app's main process after its package; WorkManager is one per process
        context.getApplicationInfo().processName = context.getPackageName();
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
    }

    @After
    public void tearDown() throws Exception {
        CloudStandIn.stopRunning();
    }

    private static CacheEntry awaitEntry(CleanState cleanState, int status) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            CacheEntry entry = cleanState.getCacheEntry(GAME, false);
            if (entry != null && entry.status == status) {
                return entry;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        return cleanState.getCacheEntry(GAME, false);
    }

    @Test
    public void rescanStoresTheCloudsNewVerdict() throws Exception {
        CleanState cleanState = CleanState.getInstance(AppContext.requireInstance());
        // first look-up: the package is scanned and the cloud finds it clean
        cleanState.getCacheEntry(GAME, true);
        assertEquals(0, awaitEntry(cleanState, 0).status);

        // the cloud now judges the app malware; the app's state must be checked again
        cloud.markAnomalous(GAME, 1, 10);
        cleanState.scheduleRescan(GAME);
        assertFalse(cleanState.isCleanState());
        // nothing is rescanned before the forced clean-state time (30 minutes) has passed
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(1, cloud.calls("lambada", "prescan").size());

        // the rescan waits in WorkManager (30 minutes, network); WorkManager's timing follows the
        // wall clock, which the test cannot move: the test runs the worker as WorkManager would
        WorkInfo queued = WorkManager.getInstance(ApplicationProvider.getApplicationContext())
                .getWorkInfosForUniqueWork("Lambada.CleanState.RescanWorker").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, queued.getState());
        WorkerParameters parameters = new WorkerParameters(queued.getId(), Data.EMPTY, queued.getTags(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(),
                new CleanState.RescanWorker(ApplicationProvider.getApplicationContext(), parameters).doWork());
        assertEquals(2, cloud.calls("lambada", "prescan").size());
        CacheEntry entry = awaitEntry(cleanState, 1);
        assertNotNull(entry);
        assertEquals(1, entry.status);
    }

    @Test
    public void anAppTheEngineCannotReadIsStoredAsFailed() throws Exception {
        // the app's APK file is gone, so the engine gives no description of it
        java.io.File gone = ScanTestSupport.makeApk("gone.apk", "gone classes");
        ScanTestSupport.installPackage("com.example.gone", gone);
        gone.delete();
        CleanState cleanState = CleanState.getInstance(AppContext.requireInstance());
        cleanState.getCacheEntry("com.example.gone", true);

        // the failed parse is stored for the app (status -2), so later look-ups do not scan it again
        CacheEntry entry = null;
        for (int i = 0; i < 100 && entry == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
            entry = cleanState.getCacheEntry("com.example.gone", false);
        }
        assertNotNull(entry);
        assertEquals(-2, entry.status);
    }
}
