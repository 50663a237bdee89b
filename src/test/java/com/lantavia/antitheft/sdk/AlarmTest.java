package com.lantavia.antitheft.sdk;

import static com.lantavia.antitheft.sdk.AntiTheftHost.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.chilisecurity.security.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

/**
 * The alarm: an "alert" push shows its message over other apps (with the overlay Dart set up),
 * and the message screen sounds the alarm at full volume until it is left (the screen's test
 * button opens it as "demo").
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private AntiTheftHost host;

    @Before
    public void setUp() throws Exception {
        host = AntiTheftHost.signedIn();
        AntiTheftHost.subscribeToAntiTheft();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** The alert overlay's settings as Dart sets them up on "evrovio". */
    private static Map<String, Object> overlaySettings() {
        Map<String, Object> theme = new HashMap<>();
        theme.put("titleIconResName", "antitheft_green");
        theme.put("titleIconResDefType", "drawable");
        theme.put("backgroundColor", "#FFFFFF");
        theme.put("titlesColor", "#212121");
        theme.put("messagesColor", "#424242");
        theme.put("positiveButtonBackgroundColor", "#2E7D32");
        theme.put("positiveButtonTextColor", "#FFFFFF");
        Map<String, Object> common = new HashMap<>();
        common.put("appCompatDialogThemeStyleResName", "Theme.AppCompat.Light.Dialog");
        common.put("appCompatDialogThemeStyleResDefType", "style");
        Map<String, Object> overlay = new HashMap<>();
        overlay.put("id", 1);
        overlay.put("title", "Anti-Theft alert");
        overlay.put("messageStopAlert", "Stop the alarm");
        overlay.put("positiveStopButtonText", "Stop");
        overlay.put("positiveOkButtonText", "OK");
        overlay.put("themeSettings", theme);
        overlay.put("commonThemeSettings", common);
        return args("alertAlarmOverlaySettings", overlay);
    }

    @Test
    public void alertPushShowsTheMessageOverOtherApps() throws Exception {
        assertEquals(true, host.call("setupAntiTheftFeatureSettingsForAntiTheft", args("settings", overlaySettings())).getValue());

        // without the draw-over-apps permission the alert is dropped
        RemoteCommandsTest.push("alert", new JSONObject().put("message", "Call 555-0100 if found").put("sound", true));
        AntiTheftHost.settle();
        assertNull(ShadowDialog.getLatestDialog());

        ShadowSettings.setCanDrawOverlays(true);
        RemoteCommandsTest.push("alert", new JSONObject().put("message", "Call 555-0100 if found").put("sound", true));
        assertTrue(AntiTheftHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertEquals("Anti-Theft alert", ((TextView) overlay.findViewById(R.id.alarm_title)).getText().toString());
        assertEquals("Call 555-0100 if found", ((TextView) overlay.findViewById(R.id.alarm_message)).getText().toString());
        TextView stop = overlay.findViewById(R.id.alarm_button);
        assertEquals("Stop", stop.getText().toString());

        stop.performClick();
        AntiTheftHost.settle();
        assertFalse(overlay.isShowing());
    }

    @Test
    public void demoMessageSoundsTheAlarmUntilLeft() {
        Intent demo = new Intent(host.context, ShowMessageActivity.class).putExtra("sound", true).putExtra("source", "demo");
        ActivityController<ShowMessageActivity> screen = Robolectric.buildActivity(ShowMessageActivity.class, demo);
        AudioManager audio = (AudioManager) screen.get().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        screen.setup();

        assertEquals(host.context.getString(R.string.default_alert_message),
                ((TextView) screen.get().findViewById(R.id.dialog_text)).getText().toString());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));

        screen.pause();
        assertTrue(screen.get().isFinishing());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void webMessageStaysUntilDismissedAndSmsPlaysNoSound() {
        Intent web = new Intent(host.context, ShowMessageActivity.class)
                .putExtra("message", "Please return this phone").putExtra("source", "web");
        ShowMessageActivity screen = Robolectric.buildActivity(ShowMessageActivity.class, web).setup().get();
        assertEquals("Please return this phone", ((TextView) screen.findViewById(R.id.dialog_text)).getText().toString());
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.dialog_button).performClick();
        assertTrue(screen.isFinishing());

        Intent sms = new Intent(host.context, ShowMessageActivity.class).putExtra("sound", true).putExtra("source", "sms");
        ActivityController<ShowMessageActivity> quiet = Robolectric.buildActivity(ShowMessageActivity.class, sms);
        AudioManager audio = (AudioManager) quiet.get().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        quiet.setup();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }
}
