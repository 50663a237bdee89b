package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.lantavia.security.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adobe analytics, which BDApplication starts with the build's config: only a build that enables it uses it. */
@RunWith(RobolectricTestRunner.class)
public class AdobeAnalyticsTest {

    @Test
    public void marketingLinksCarryTheVisitorOnlyWhenTheBuildEnablesAdobe() {
        // this build's config (HAS_ADOBE_ANALYTICS) leaves Adobe off: links go out as they are
        assertFalse(AppConfig.hasAdobeAnalytics);
        assertEquals("https://central.example/", AdobeAnalytics.appendMarketingParams("https://central.example/"));

        AppConfig.hasAdobeAnalytics = true;
        try {
            AdobeAnalytics.init(RuntimeEnvironment.getApplication());
            assertTrue(AdobeAnalytics.appendMarketingParams("https://central.example/").startsWith("https://central.example/?adobe_mc="));

            AdobeAnalytics.setPrivacyStatus(false);
            assertEquals(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT, Config.getPrivacyStatus());
        } finally {
            AppConfig.hasAdobeAnalytics = false;
        }
    }
}
