package com.lantavia.belbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.belbedex.sdk.commands.BelbeDexPermission;
import com.lantavia.belbedex.sdk.commands.CHAT_PROTECTION;
import com.lantavia.belbedex.sdk.commands.CommandsHandlerImpl;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.zenlavex.ScamAlertHost;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import io.flutter.embedding.engine.dart.DartExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat protection: while it runs, the accessibility service hands WhatsApp's conversation to the
 * chat guard, whose collector finds the messages with links; the links are checked at the cloud
 * and the alert reaches the app as EVT_ON_CHAT_ALERT on "evrovio_events_scam_alert", with a
 * notification for a dangerous link; an excepted link is not held against the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatProtectionTest {
    private ScamAlertHost host;
    private int nodeIds = 1;

    @Before
    public void setUp() throws Exception {
        host = new ScamAlertHost();
        host.cloud.markDangerous("bank-verify.test", "phishing");
    }

    @After
    public void tearDown() throws InterruptedException {
        host.close();
    }

    /** Runs a CHAT_PROTECTION command as the SDK does once its subscription check let it through. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static EvroVioResponse<?, ?> send(Function<Function1, CHAT_PROTECTION<?>> command) {
        AtomicReference<EvroVioResponse<?, ?>> answer = new AtomicReference<>();
        CommandsHandlerImpl.INSTANCE.sendBelbeDexCommand(command.apply(response -> {
            answer.set((EvroVioResponse<?, ?>) response);
            return Unit.INSTANCE;
        }));
        assertTrue("answered", answer.get() != null);
        return answer.get();
    }

    private static Object value(EvroVioResponse<?, ?> response) {
        assertTrue(response instanceof EvroVioResponse.Success);
        return ((EvroVioResponse.Success<?>) response).getResponse();
    }

    private AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String viewId, String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName("com.whatsapp");
        node.setClassName("android.widget.TextView");
        node.setViewIdResourceName(viewId);
        node.setText(text);
        node.setSource(null, nodeIds++);
        shadowOf(parent).addChild(node);
        return node;
    }

    /** WhatsApp shows a conversation with Ana whose last message is the given text. */
    private void showConversation(BdAccessibilityService service, String message) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName("com.whatsapp");
        root.setClassName("android.widget.FrameLayout");
        node(root, "com.whatsapp:id/conversation_contact_name", "Ana");
        AccessibilityNodeInfo text = node(root, "com.whatsapp:id/message_text", message);
        shadowOf(service).setRootInActiveWindow(root);

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName("com.whatsapp");
        event.setClassName("android.widget.TextView");
        shadowOf(event).setSourceNode(text);
        service.onAccessibilityEvent(event);
    }

    private static JSONObject chatAlertOf(Object event) throws Exception {
        JSONObject json = new JSONObject((String) event).getJSONObject("event");
        assertEquals("EVT_ON_CHAT_ALERT", json.getString("evrovio_event"));
        return json.getJSONObject("alert");
    }

    @Test
    public void linksInAChatAreCheckedAndTheDangerousOneIsAlerted() throws Exception {
        Context context = host.context;
        ScamAlertHost.subscribe("scam_alert", "chat_protection");
        Map<String, Object> channel = ScamAlertHost.args("id", "chatAlerts");
        channel.put("name", "Chat alerts");
        channel.put("description", "Dangerous links in chats");
        channel.put("shouldShowBadge", true);
        assertEquals(true, host.call("setupThreatUrlAlertNotificationSettingsForBelbeDex", ScamAlertHost.args("settings",
                ScamAlertHost.args("chatAlertNotificationSettings", ScamAlertHost.notificationSettings(9101, "Dangerous link", channel))))
                .getValue());
        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events_scam_alert", null);

        assertEquals(true, value(send(CHAT_PROTECTION.CMD_IS_AVAILABLE::new)));
        assertEquals(Collections.singletonList(BelbeDexPermission.ACCESSIBILITY), value(send(CHAT_PROTECTION.CMD_GET_MISSING_PERMISSIONS::new)));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + BdAccessibilityService.class.getName());
        assertTrue(((List<?>) value(send(CHAT_PROTECTION.CMD_GET_MISSING_PERMISSIONS::new))).isEmpty());
        value(send(CHAT_PROTECTION.CMD_START::new));
        assertEquals(true, value(send(CHAT_PROTECTION.CMD_IS_FEATURE_ON::new)));
        BdAccessibilityService service = Robolectric.setupService(BdAccessibilityService.class);

        showConversation(service, "Hi! Your prize waits at http://bank-verify.test/claim today");
        assertTrue(ScamAlertHost.waitFor(() -> !events.getEvents().isEmpty()));
        JSONObject dangerous = chatAlertOf(events.getEvents().get(0));
        assertFalse(dangerous.getBoolean("isClean"));
        assertEquals("com.whatsapp", dangerous.getString("packageName"));
        assertEquals("phishing", dangerous.getJSONArray("urls").getJSONObject(0).getJSONArray("statusMessage").getString(0));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ScamAlertHost.waitFor(() -> shadowOf(notifications).getAllNotifications().size() > 1));
        int shown = shadowOf(notifications).getAllNotifications().size();
        Notification alert = shadowOf(notifications).getAllNotifications().get(shown - 1);
        assertEquals("Phishing link in a chat message", shadowOf(alert).getContentTitle().toString());

        // the user excepts the link: its site is not held against the next chat that shows it
        value(send(callback -> new CHAT_PROTECTION.CMD_ADD_EXCEPTION("http://bank-verify.test/claim", callback)));
        assertEquals(Collections.singletonList("http://bank-verify.test/claim"), value(send(CHAT_PROTECTION.CMD_GET_EXCEPTIONS::new)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        showConversation(service, "Did you see this? http://bank-verify.test/win");
        assertTrue(ScamAlertHost.waitFor(() -> events.getEvents().size() > 1));
        assertTrue(chatAlertOf(events.getEvents().get(1)).getBoolean("isClean"));
        assertEquals(shown, shadowOf(notifications).getAllNotifications().size());

        value(send(CHAT_PROTECTION.CMD_STOP::new));
        assertEquals(false, value(send(CHAT_PROTECTION.CMD_IS_FEATURE_ON::new)));
    }
}
