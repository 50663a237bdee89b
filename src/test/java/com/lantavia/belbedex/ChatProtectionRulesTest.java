package com.lantavia.belbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bd.android.shared.accessibility.BdAccessibilityService;
import com.lantavia.belbedex.sdk.commands.BelbeDexError;
import com.lantavia.belbedex.sdk.commands.CHAT_PROTECTION;
import com.lantavia.zenlavex.ScamAlertHost;

import java.time.Duration;
import java.util.function.Function;

import io.flutter.embedding.engine.dart.DartExecutor;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat-protection rules: an exception needs a link; only chat apps' messages with
 * links are checked; nothing is checked once the user stops the protection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatProtectionRulesTest {
    private ScamAlertHost host;
    private int nodeIds = 1;

    @Before
    public void setUp() throws Exception {
        host = new ScamAlertHost();
        host.cloud.markDangerous("bank-verify.test", "phishing");
        ScamAlertHost.subscribe("scam_alert", "chat_protection");
    }

    @After
    public void tearDown() throws InterruptedException {
        host.close();
    }

    private static Object value(Function<Function1, CHAT_PROTECTION<?>> command) {
        return ScamAlertHost.valueOf(ScamAlertHost.execute(command));
    }

    private static Object error(Function<Function1, CHAT_PROTECTION<?>> command) {
        return ScamAlertHost.errorOf(ScamAlertHost.execute(command));
    }

    private AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String app, String viewId, String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(app);
        node.setClassName("android.widget.TextView");
        node.setViewIdResourceName(app + ":id/" + viewId);
        node.setText(text);
        node.setSource(null, nodeIds++);
        shadowOf(parent).addChild(node);
        return node;
    }

    /** The app shows a conversation with Ana whose last message is the given text. */
    private void showConversation(BdAccessibilityService service, String app, String message) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(app);
        root.setClassName("android.widget.FrameLayout");
        node(root, app, "conversation_contact_name", "Ana");
        AccessibilityNodeInfo text = node(root, app, "message_text", message);
        shadowOf(service).setRootInActiveWindow(root);

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setPackageName(app);
        event.setClassName("android.widget.TextView");
        shadowOf(event).setSourceNode(text);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void onlyChatLinksAreCheckedWhileTheProtectionRuns() throws Exception {
        Context context = host.context;
        assertEquals(BelbeDexError.EmptyUrl.INSTANCE, error(callback -> new CHAT_PROTECTION.CMD_ADD_EXCEPTION("", callback)));
        assertEquals(BelbeDexError.EmptyUrl.INSTANCE, error(callback -> new CHAT_PROTECTION.CMD_REMOVE_EXCEPTION("", callback)));

        DartExecutor.EventStream events = host.dart.listenFromDart("evrovio_events_scam_alert", null);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + BdAccessibilityService.class.getName());
        value(CHAT_PROTECTION.CMD_START::new);
        BdAccessibilityService service = Robolectric.setupService(BdAccessibilityService.class);

        // a chat message without a link, and a link in an app that is no chat app, are not checked
        showConversation(service, "com.whatsapp", "See you at six");
        showConversation(service, "com.example.notes", "Pay at http://bank-verify.test/pay");
        ScamAlertHost.waitFor(() -> false);
        assertTrue(host.cloud.calls("zenlavex/url_check", "").isEmpty());
        assertTrue(events.getEvents().isEmpty());

        showConversation(service, "com.whatsapp", "Pay at http://bank-verify.test/pay");
        assertTrue(ScamAlertHost.waitFor(() -> !events.getEvents().isEmpty()));
        JSONObject alert = new JSONObject((String) events.getEvents().get(0)).getJSONObject("event");
        assertEquals("EVT_ON_CHAT_ALERT", alert.getString("evrovio_event"));

        // stopped by the user: the next chat link is not checked
        value(CHAT_PROTECTION.CMD_STOP::new);
        assertEquals(false, value(CHAT_PROTECTION.CMD_IS_FEATURE_ON::new));
        int checks = host.cloud.calls("zenlavex/url_check", "").size();
        showConversation(service, "com.whatsapp", "Or here: http://bank-verify.test/again");
        ScamAlertHost.waitFor(() -> false);
        assertEquals(checks, host.cloud.calls("zenlavex/url_check", "").size());
        assertEquals(1, events.getEvents().size());
    }
}
