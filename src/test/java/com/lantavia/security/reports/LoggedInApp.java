package com.lantavia.security.reports;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lantavia.security.material.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import repository.SignedInApp;
import standin.cloud.CloudStandIn;

/**
 * The signed-in app (SignedInApp) as the reports and deploy tests use it, with a wait that fails
 * when it times out.
 */
public final class LoggedInApp {
    public final Application context;
    public final CloudStandIn cloud;
    public final ActivityController<MainActivity> activity;
    private final SignedInApp app;

    public LoggedInApp(String email) throws Exception {
        app = new SignedInApp(email);
        context = app.context;
        cloud = app.cloud;
        activity = app.app;
    }

    public void close() throws Exception {
        app.close();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
