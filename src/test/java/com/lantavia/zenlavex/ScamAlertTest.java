package com.lantavia.zenlavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.chilisecurity.security.R;

import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.zenlavex.sdk.commands.CommandsHandlerImpl;
import com.lantavia.zenlavex.sdk.commands.SCAM_ALERT;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.flutter.embedding.engine.dart.DartExecutor;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import standin.cloud.CloudStandIn;

/**
 * Scam alert: an incoming SMS reaches the SMS sensor, its links are checked at the cloud, and the
 * alert reaches the app on "evrovio_events_scam_alert", with a notification when a link is
 * dangerous.
 */
@RunWith(RobolectricTestRunner.class)
public class ScamAlertTest {
    private ScamAlertHost host;

    @Before
    public void setUp() throws Exception {
        host = new ScamAlertHost();
        host.cloud.markDangerous("bank-verify.test", "phishing");
    }

    @After
    public void tearDown() throws InterruptedException {
        host.close();
    }

    /** Runs a SCAM_ALERT command as the SDK does once its subscription check let it through. */
    private static EvroVioResponse<?, ?> send(SCAM_ALERT<?> command, AtomicReference<EvroVioResponse<?, ?>> answer) {
        CommandsHandlerImpl.INSTANCE.sendZenlaVexCommand(command);
        assertTrue("answered", answer.get() != null);
        return answer.get();
    }

    private static JSONObject alertOf(Object event) throws Exception {
        JSONObject json = new JSONObject((String) event).getJSONObject("event");
        assertEquals("EVT_ON_SMS_ALERT", json.getString("evrovio_event"));
        return json.getJSONObject("alert");
    }

    @Test
    public void smsLinksAreCheckedAndTheDangerousOneIsAlerted() throws Exception {
        Context context = host.context;
        // without a subscription the channel refuses the feature
        DartExecutor.Reply unpaid = host.call("getSmsScanStatus", null);
        assertEquals("noSubscription", unpaid.getErrorCode());

        ScamAlertHost.subscribe("scam_alert");
        Map<String, Object> channel = ScamAlertHost.args("id", "scamAlerts");
        channel.put("name", "Scam alerts");
        channel.put("description", "Dangerous links");
        channel.put("shouldShowBadge", true);
        Map<String, Object> settings = ScamAlertHost.args("smsAlertNotificationSettings",
                ScamAlertHost.notificationSettings(9001, "Dangerous link", channel));
        assertEquals(true, host.call("setupThreatRaltaNiaNotificationSettingsForZenlaVex",
                ScamAlertHost.args("settings", settings)).getValue());
        // the scam alert card over the app in use, which the app may draw
        Map<String, Object> theme = ScamAlertHost.args("backgroundColor", "#FFFFFFFF");
        for (String color : new String[] {"titleColor", "appNameColor", "sourceAppNameColor", "linkColor",
                "adviceSectionLabelColor", "adviceMessagesItemsColor", "positiveButtonBackgroundColor",
                "positiveButtonTextColor", "negativeButtonTextColor", "negativeButtonStrokeColor",
                "negativeButtonBackgroundColor"}) {
            theme.put(color, "#FF1B1F24");
        }
        Map<String, Object> card = ScamAlertHost.args("id", 9100);
        card.put("viewSmsThreatUrlDetailsActionId", 9101);
        card.put("viewNotificationThreatUrlDetailsActionId", 9102);
        card.put("appName", "Security");
        card.put("themeSettings", theme);
        Map<String, Object> dialogTheme = ScamAlertHost.args("appCompatDialogThemeStyleResName", "Theme.AppCompat.Light.Dialog");
        dialogTheme.put("appCompatDialogThemeStyleResDefType", "style");
        card.put("commonThemeSettings", dialogTheme);
        assertEquals(true, host.call("setupThreatRaltaNiaOverlaySettingsForZenlaVex", ScamAlertHost.args("settings",
                ScamAlertHost.args("threatRaltaNiaOverlaySettings", card))).getValue());
        ShadowSettings.setCanDrawOverlays(true);
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events_scam_alert", null);

        shadowOf(host.context).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.BROADCAST_SMS);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        AtomicReference<EvroVioResponse<?, ?>> answer = new AtomicReference<>();
        assertTrue(send(new SCAM_ALERT.CMD_SET_SMS_SCAN_STATUS(true, response -> {
            answer.set(response);
            return Unit.INSTANCE;
        }), answer) instanceof EvroVioResponse.Success);
        answer.set(null);
        assertEquals(true, ((EvroVioResponse.Success<?>) send(new SCAM_ALERT.CMD_GET_SMS_SCAN_STATUS(response -> {
            answer.set(response);
            return Unit.INSTANCE;
        }), answer)).getResponse());

        // the radio delivers a message with a phishing link
        context.sendBroadcast(ScamAlertHost.smsReceived("+40721000111",
                "Your account is locked. Verify it at http://bank-verify.test/login now"));
        assertTrue(ScamAlertHost.waitFor(() -> !events.getEvents().isEmpty()));
        JSONObject dangerous = alertOf(events.getEvents().get(0));
        assertFalse(dangerous.getBoolean("isClean"));
        assertEquals("SMS_APP", dangerous.getString("appCategory"));
        JSONObject link = dangerous.getJSONArray("urls").getJSONObject(0);
        assertEquals("phishing", link.getJSONArray("statusMessage").getString(0));
        List<CloudStandIn.Call> checks = host.cloud.calls("zenlavex/url_check", "");
        assertEquals("SMS_RECEIVED", checks.get(checks.size() - 1).params.getString("source"));

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ScamAlertHost.waitFor(() -> shadowOf(notifications).getAllNotifications().size() > 1));
        int shown = shadowOf(notifications).getAllNotifications().size();
        Notification alert = shadowOf(notifications).getAllNotifications().get(shown - 1);
        assertEquals("Phishing link in a text message", shadowOf(alert).getContentTitle().toString());

        // the card shows the link with the advice for a text message; its details open the app on the alert
        assertTrue(ScamAlertHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog shownCard = ShadowDialog.getLatestDialog();
        // (the dialog's own title bears the same id as the card's)
        View cardView = (View) shownCard.findViewById(R.id.link).getParent();
        assertEquals("Phishing link in a text message", ((TextView) cardView.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(link.getString("url"), ((TextView) shownCard.findViewById(R.id.link)).getText().toString());
        assertEquals(context.getString(R.string.advice_common), ((TextView) shownCard.findViewById(R.id.adviceMessageFirst)).getText().toString());
        assertEquals(View.VISIBLE, shownCard.findViewById(R.id.adviceMessageFourth).getVisibility());
        shownCard.findViewById(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shownCard.isShowing());
        Intent details = shadowOf(host.context).getNextStartedActivity();
        assertEquals("9101", new JSONObject(details.getStringExtra("payload")).getString("inAppNotificationId"));

        // a message with a clean link is checked too, and reaches the app without a notification
        context.sendBroadcast(ScamAlertHost.smsReceived("+40721000222", "Your parcel is at http://parcels.test/track today"));
        assertTrue(ScamAlertHost.waitFor(() -> events.getEvents().size() > 1));
        assertTrue(alertOf(events.getEvents().get(1)).getBoolean("isClean"));
        ScamAlertHost.waitFor(() -> false);
        assertEquals(shown, shadowOf(notifications).getAllNotifications().size());
    }
}
