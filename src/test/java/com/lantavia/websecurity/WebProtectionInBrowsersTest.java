package com.lantavia.websecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.test.core.app.ApplicationProvider;

import app.events2.EventDispatcher;

import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.bd.android.shared.velroro.BdCloudComm;
import com.lantavia.evrovio.sdk.core.EvroVioProvider;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.EvroVioResponseError;
import com.lantavia.evrovio.sdk.core.Events;
import com.lantavia.evrovio.sdk.core.FeaturesManager;
import com.lantavia.evrovio.sdk.core.ServerError;
import com.lantavia.websecurity.commands.WEB_SECURITY;
import com.lantavia.websecurity.commands.WebSecurityModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import standin.cloud.CloudStandIn;

/**
 * Web protection in browsers: the accessibility service hands a browser's page to the browser
 * readers, the address bar's URL is checked against the cloud and the verdict is raised as
 * EVT_ON_URL_DETECTED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebProtectionInBrowsersTest.SystemNodeSearch.class)
public class WebProtectionInBrowsersTest {

    /** Plays the system's accessibility connection: finds the nodes of a tree by view id. */
    @Implements(AccessibilityNodeInfo.class)
    public static class SystemNodeSearch extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo real;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(real, viewId, found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo node, String viewId, List<AccessibilityNodeInfo> found) {
            if (viewId.equals(node.getViewIdResourceName())) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                collect(node.getChild(i), viewId, found);
            }
        }
    }

    private CloudStandIn cloud;
    private final BlockingQueue<Events> events = new LinkedBlockingQueue<>();

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.markDangerous("malware.test", "malware");
    }

    @After
    public void tearDown() throws Exception {
        CloudStandIn.stopRunning();
        if (WebSecurity.isInitialized()) {
            WebSecurity.dispose();
        }
        FeaturesManager.INSTANCE.setCachedFeatures(Collections.emptySet());
    }

    /** What the SDK does on initialize (EvroVioCloudExtension): it keeps the app's data, sets up the cloud client and starts the module. */
    private Context startModule(Set<String> subscriptionFeatures) {
        Context context = ApplicationProvider.getApplicationContext();
        EvroVioProvider.INSTANCE.setData(context, "com.lantavia", "com.chilisecurity.security", "sender", "nimbus");
        BdCloudComm.initialize(context, "nimbus");
        // the account's subscription, as the SDK caches it (only a test sets it: the cloud refuses)
        FeaturesManager.INSTANCE.setCachedFeatures(subscriptionFeatures);
        EventDispatcher.INSTANCE.setListener(event -> {
            events.add(event);
            return Unit.INSTANCE;
        });
        new WebSecurityModule().init();
        return context;
    }

    /** Runs a WEB_SECURITY command as the SDK does once its checks pass; returns its one answer. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static EvroVioResponse run(java.util.function.Function<kotlin.jvm.functions.Function1, WEB_SECURITY> command) {
        List<EvroVioResponse> answers = new ArrayList<>();
        WEB_SECURITY cmd = command.apply(response -> {
            answers.add((EvroVioResponse) response);
            return Unit.INSTANCE;
        });
        cmd.execute();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private static void enableAccessibilityService(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + BdAccessibilityService.class.getName());
    }

    /** Chrome shows a page: its window holds the address bar with the page's address. */
    public static void showPage(BdAccessibilityService service, String address) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo urlBar = addView(root, "com.android.chrome:id/url_bar", address);
        shadowOf(service).setRootInActiveWindow(root);
        contentChanged(service, "com.android.chrome", urlBar, root);
    }

    private ResultInfo nextDetectedUrl() throws InterruptedException {
        while (true) {
            Events event = events.poll(20, TimeUnit.SECONDS);
            assertNotNull("no EVT_ON_URL_DETECTED", event);
            if (event instanceof WEB_SECURITY.EVT_ON_URL_DETECTED) {
                return ((WEB_SECURITY.EVT_ON_URL_DETECTED) event).getResult();
            }
        }
    }

    private static Object featureError(EvroVioResponse<?, ?> response) {
        return ((EvroVioResponseError.Feature<?>) ((EvroVioResponse.Error<?>) response).getError()).getError();
    }

    @Test
    public void commandsNeedTheSubscriptionAndTheAccessibilityService() {
        startModule(Collections.emptySet());
        EvroVioResponse<?, ?> refused = run(WEB_SECURITY.CMD_START::new);
        assertTrue(((EvroVioResponseError.Server) ((EvroVioResponse.Error<?>) refused).getError()).getError()
                instanceof ServerError.NoSubscription);

        FeaturesManager.INSTANCE.setCachedFeatures(Set.of("security"));
        assertEquals(com.lantavia.websecurity.commands.WebSecurityError.MissingAccessibilityPermission.INSTANCE,
                featureError(run(WEB_SECURITY.CMD_START::new)));
        assertEquals(List.of(com.lantavia.websecurity.model.MandatoryPermission.ACCESSIBILITY),
                ((EvroVioResponse.Success<?>) run(WEB_SECURITY.CMD_GET_MISSING_PERMISSIONS::new)).getResponse());
        assertEquals(com.lantavia.websecurity.commands.WebSecurityError.NotStarted.INSTANCE,
                featureError(run(WEB_SECURITY.CMD_STOP::new)));
        assertEquals(false, ((EvroVioResponse.Success<?>) run(WEB_SECURITY.CMD_GET_STATUS::new)).getResponse());
    }

    @Test
    public void allowListedAddressesAreNotSentToTheCloud() throws Exception {
        Context context = startModule(Set.of("security"));
        enableAccessibilityService(context);
        assertTrue(run(WEB_SECURITY.CMD_START::new) instanceof EvroVioResponse.Success);
        assertTrue(run(callback -> new WEB_SECURITY.CMD_INSERT_WHITELIST("http://malware.test/support", callback))
                instanceof EvroVioResponse.Success);
        BdAccessibilityService service = Robolectric.setupService(BdAccessibilityService.class);
        int cloudChecks = cloud.calls("lambada/android/web_protect", "").size();

        showPage(service, "malware.test/support");
        ResultInfo allowed = nextDetectedUrl();
        assertEquals(List.of(WebSecurityStatus.URL_STATUS.URL_CLEAN), allowed.resultUrl);
        assertEquals(cloudChecks, cloud.calls("lambada/android/web_protect", "").size());
    }

    @Test
    public void pagesOpenedInTheBrowserAreCheckedAndReported() throws Exception {
        Context context = startModule(Set.of("security"));
        enableAccessibilityService(context);
        assertTrue(run(WEB_SECURITY.CMD_START::new) instanceof EvroVioResponse.Success);
        BdAccessibilityService service = Robolectric.setupService(BdAccessibilityService.class);

        showPage(service, "malware.test/login");
        ResultInfo dangerous = nextDetectedUrl();
        assertEquals("http://malware.test/login", dangerous.sUrl);
        assertEquals(200, dangerous.resultConnection);
        assertTrue(dangerous.resultUrl.contains(WebSecurityStatus.URL_STATUS.URL_MALWARE));
        assertEquals("com.android.chrome", dangerous.browserPackageName);

        showPage(service, "www.clean.test/home");
        ResultInfo clean = nextDetectedUrl();
        assertEquals("http://www.clean.test/home", clean.sUrl);
        assertEquals(List.of(WebSecurityStatus.URL_STATUS.URL_CLEAN), clean.resultUrl);
        assertEquals(List.of(), clean.categories);

        // another page of the clean site is answered from the cached verdict, with the same
        // categories
        showPage(service, "www.clean.test/about");
        ResultInfo cached = nextDetectedUrl();
        assertEquals("http://www.clean.test/about", cached.sUrl);
        assertEquals(List.of(WebSecurityStatus.URL_STATUS.URL_CLEAN), cached.resultUrl);
        assertEquals(List.of(), cached.categories);
    }

    private static AccessibilityNodeInfo addView(AccessibilityNodeInfo root, String viewId, String text) {
        AccessibilityNodeInfo view = AccessibilityNodeInfo.obtain();
        view.setViewIdResourceName(viewId);
        view.setText(text);
        shadowOf(root).addChild(view);
        return view;
    }

    private static void contentChanged(BdAccessibilityService service, String packageName, AccessibilityNodeInfo source,
                                       AccessibilityNodeInfo root) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(packageName);
        shadowOf(event).setSourceNode(source);
        shadowOf(event).setWindowId(root.getWindowId());
        service.onAccessibilityEvent(event);
    }

    @Test
    public void anAddressBeingTypedInBraveIsNotReported() throws Exception {
        Context context = startModule(Set.of("security"));
        enableAccessibilityService(context);
        assertTrue(run(WEB_SECURITY.CMD_START::new) instanceof EvroVioResponse.Success);
        BdAccessibilityService service = Robolectric.setupService(BdAccessibilityService.class);

        // Brave's address bar while the user types in it, with its delete button shown; then a
        // page in Chrome, read from the same window so that it is read after Brave's bar
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo braveBar = addView(root, "com.brave.browser:id/url_bar", "www.clean.test/ab");
        addView(root, "com.brave.browser:id/delete_button", null);
        AccessibilityNodeInfo chromeBar = addView(root, "com.android.chrome:id/url_bar", "www.clean.test/news");
        shadowOf(service).setRootInActiveWindow(root);
        contentChanged(service, "com.brave.browser", braveBar, root);
        contentChanged(service, "com.android.chrome", chromeBar, root);

        assertEquals("http://www.clean.test/news", nextDetectedUrl().sUrl);
    }
}
