package app.attrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import app.activityresult.AuthToken;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The install referrer the app reads at its start: without the Play Store nothing is read and a
 * later start asks again; once the store's referrer service answers, its campaign fields and times
 * are kept, the autologin token is handed on, and no later start reads it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTrackerTest {
    private String referrer = "utm_source=google-play&utm_medium=cpc&utm_campaign=upsell_spring&token=tok-42";

    @Test
    public void theReferrerIsReadOnceTheStoreAnswers() {
        Application app = ApplicationProvider.getApplicationContext();
        SharedPreferences settings = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // the app started on a device without the Play Store
        assertFalse(AppSettings.getInstance().isReferrerHandled());

        installStore(app);

        // the next start reads it
        ReferrerTracker.INSTANCE.start(app);
        ShadowLooper.idleMainLooper();
        assertTrue(AppSettings.getInstance().isReferrerHandled());
        assertEquals("google-play", settings.getString("utm_source", null));
        assertEquals("cpc", settings.getString("utm_medium", null));
        assertEquals("upsell_spring", settings.getString("utm_campaign", null));
        assertTrue(settings.getBoolean("upsell_campaign", false));
        assertEquals(1700000000L, settings.getLong("install_referrer_click_time", 0));
        assertEquals(1700000090L, settings.getLong("install_time", 0));
        assertEquals("tok-42", EventBus.getDefault().getStickyEvent(AuthToken.class).getToken());

        // a handled referrer is not read again
        referrer = "utm_source=elsewhere";
        ReferrerTracker.INSTANCE.start(app);
        ShadowLooper.idleMainLooper();
        assertEquals("google-play", settings.getString("utm_source", null));
    }

    @Test
    public void aReferrerWithAnEmptyCampaignIsStillRead() {
        Application app = ApplicationProvider.getApplicationContext();
        SharedPreferences settings = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        referrer = "utm_source=google-play&utm_campaign=&token=tok-43";
        installStore(app);

        ReferrerTracker.INSTANCE.start(app);
        ShadowLooper.idleMainLooper();
        assertTrue(AppSettings.getInstance().isReferrerHandled());
        assertEquals(1700000090L, settings.getLong("install_time", 0));
        assertEquals("tok-43", EventBus.getDefault().getStickyEvent(AuthToken.class).getToken());
    }

    /** The Play Store and its referrer service (8.3.73 or later), answering with {@link #referrer}. */
    private void installStore(Application app) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        packages.installPackage(store);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                details.putLong("referrer_click_timestamp_seconds", 1700000000L);
                details.putLong("install_begin_timestamp_seconds", 1700000090L);
                return details;
            }
        });
    }
}
