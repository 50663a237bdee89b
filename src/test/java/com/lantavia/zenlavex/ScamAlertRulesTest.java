package com.lantavia.zenlavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.lantavia.evrovio.sdk.core.ServerError;
import com.lantavia.lambada.sensors.NotificationsSensor$NotificationService;
import com.lantavia.zenlavex.sdk.commands.SCAM_ALERT;
import com.lantavia.zenlavex.sdk.commands.ZenlaVexPermission;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The scam-alert rules around the SMS job: the notification sensor (notification access, links
 * only), the missing-permission report, and the subscription that turns the scan off. Commands run
 * as the SDK runs them once its sign-in check let them through (the cloud stand-in sells no
 * subscription, so the test says which features the account has).
 */
@RunWith(RobolectricTestRunner.class)
public class ScamAlertRulesTest {
    private static final String DEALS = "com.example.deals";
    private ScamAlertHost host;
    private int notificationIds = 100;

    @Before
    public void setUp() throws Exception {
        host = new ScamAlertHost();
        host.cloud.markDangerous("bank-verify.test", "phishing");
        ScamAlertHost.subscribe("scam_alert");
    }

    @After
    public void tearDown() throws InterruptedException {
        host.close();
    }

    private Map<String, Object> alertSettings(String key, int id) {
        Map<String, Object> channel = ScamAlertHost.args("id", "scamAlerts");
        channel.put("name", "Scam alerts");
        channel.put("description", "Dangerous links");
        channel.put("shouldShowBadge", true);
        return ScamAlertHost.args(key, ScamAlertHost.notificationSettings(id, "Dangerous link", channel));
    }

    private StatusBarNotification posted(String packageName, String title, String text) {
        Notification notification = new Notification.Builder(host.context, "deals")
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .build();
        return new StatusBarNotification(packageName, packageName, notificationIds++, null, 10123, 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    private static JSONObject eventOf(Object event) throws Exception {
        return new JSONObject((String) event).getJSONObject("event");
    }

    @Test
    public void notificationLinksAreCheckedOncePermissionsAreGiven() throws Exception {
        Context context = host.context;
        assertEquals(true, host.call("setupThreatRaltaNiaNotificationSettingsForZenlaVex",
                ScamAlertHost.args("settings", alertSettings("notificationAlertNotificationSettings", 9002))).getValue());
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events_scam_alert", null);
        assertEquals(true, host.call("hasSmsPermissionInManifest", null).getValue());

        // nothing is granted: the SMS permissions and the notification access are asked for
        assertEquals(Arrays.asList(ZenlaVexPermission.SMS, ZenlaVexPermission.NOTIFICATION_ACCESS),
                ScamAlertHost.valueOf(ScamAlertHost.execute(SCAM_ALERT.CMD_GET_MISSING_PERMISSIONS::new)));
        shadowOf(host.context).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/" + NotificationsSensor$NotificationService.class.getName());
        assertEquals(Collections.emptyList(),
                ScamAlertHost.valueOf(ScamAlertHost.execute(SCAM_ALERT.CMD_GET_MISSING_PERMISSIONS::new)));
        ScamAlertHost.valueOf(ScamAlertHost.execute(callback -> new SCAM_ALERT.CMD_SET_NOTIFICATION_SCAN_STATUS(true, callback)));
        assertEquals(true, ScamAlertHost.valueOf(ScamAlertHost.execute(SCAM_ALERT.CMD_GET_NOTIFICATION_SCAN_STATUS::new)));

        PackageInfo deals = new PackageInfo();
        deals.packageName = DEALS;
        deals.applicationInfo = new ApplicationInfo();
        deals.applicationInfo.packageName = DEALS;
        deals.applicationInfo.nonLocalizedLabel = "Deals";
        shadowOf(context.getPackageManager()).installPackage(deals);
        NotificationsSensor$NotificationService listener = Robolectric.setupService(NotificationsSensor$NotificationService.class);
        listener.onListenerConnected();

        // a notification with no link is not checked; one with a phishing link is, and is alerted
        int checks = host.cloud.calls("zenlavex/url_check", "").size();
        listener.onNotificationPosted(posted(DEALS, "Weekly deals", "Half price on shoes this week"));
        listener.onNotificationPosted(posted(DEALS, "You won", "Claim your gift at http://bank-verify.test/gift"));
        assertTrue(ScamAlertHost.waitFor(() -> !events.getEvents().isEmpty()));
        JSONObject event = eventOf(events.getEvents().get(0));
        assertEquals("EVT_ON_NOTIFICATION_ALERT", event.getString("evrovio_event"));
        JSONObject alert = event.getJSONObject("alert");
        assertFalse(alert.getBoolean("isClean"));
        assertEquals(DEALS, alert.getString("packageName"));
        assertEquals("phishing", alert.getJSONArray("urls").getJSONObject(0).getJSONArray("statusMessage").getString(0));
        assertEquals(checks + 1, host.cloud.calls("zenlavex/url_check", "").size());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ScamAlertHost.waitFor(() -> shadowOf(notifications).getAllNotifications().size() > 1));
        int shown = shadowOf(notifications).getAllNotifications().size();
        Notification shownAlert = shadowOf(notifications).getAllNotifications().get(shown - 1);
        assertTrue(String.valueOf(shadowOf(shownAlert).getContentTitle()),
                shadowOf(shownAlert).getContentTitle().toString().startsWith("Phishing link"));
        ScamAlertHost.waitFor(() -> false);
        assertEquals(1, events.getEvents().size());

        // a mail address written with a fullwidth at sign is no link, the site named after it is
        listener.onNotificationPosted(posted(DEALS, "Offer", "Mail user\uFF20mail.com or visit site.com"));
        assertTrue("site.com checked", ScamAlertHost.waitFor(() -> host.cloud.calls("zenlavex/url_check", "").size() > checks + 1));
        assertEquals("site.com", host.cloud.calls("zenlavex/url_check", "").get(checks + 1).params.getString("url"));
    }

    @Test
    public void losingTheSubscriptionStopsTheSmsScan() throws Exception {
        Context context = host.context;
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events_scam_alert", null);
        shadowOf(host.context).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.BROADCAST_SMS);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        ScamAlertHost.valueOf(ScamAlertHost.execute(callback -> new SCAM_ALERT.CMD_SET_SMS_SCAN_STATUS(true, callback)));

        // the account loses the feature: the commands are refused and an incoming SMS is not checked
        int checks = host.cloud.calls("zenlavex/url_check", "").size();
        ScamAlertHost.subscribe();
        assertEquals(ServerError.NoSubscription.INSTANCE,
                ScamAlertHost.errorOf(ScamAlertHost.execute(SCAM_ALERT.CMD_GET_SMS_SCAN_STATUS::new)));
        context.sendBroadcast(ScamAlertHost.smsReceived("+40721000111", "Verify it at http://bank-verify.test/login now"));
        ScamAlertHost.waitFor(() -> false);
        assertTrue(events.getEvents().isEmpty());
        assertEquals(checks, host.cloud.calls("zenlavex/url_check", "").size());

        // regained, the scan goes on as the user left it
        ScamAlertHost.subscribe("scam_alert");
        assertEquals(true, ScamAlertHost.valueOf(ScamAlertHost.execute(SCAM_ALERT.CMD_GET_SMS_SCAN_STATUS::new)));
        context.sendBroadcast(ScamAlertHost.smsReceived("+40721000111", "Verify it at http://bank-verify.test/login now"));
        assertTrue(ScamAlertHost.waitFor(() -> !events.getEvents().isEmpty()));
        assertEquals("EVT_ON_SMS_ALERT", eventOf(events.getEvents().get(0)).getString("evrovio_event"));
    }
}
