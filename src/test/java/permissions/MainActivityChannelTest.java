package permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import com.lantavia.security.material.MainActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The launcher's own channel, called as Dart calls it: permissions, usage stats, notification payloads, files. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelTest {
    private static final String CHANNEL = MainActivity.MAIN_ACTIVITY_CHANNEL;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @Test
    public void usageAccessRequestAnswersWhenTheSettingsScreenReturns() {
        setUsageStatsMode(AppOpsManager.MODE_IGNORED);
        DartExecutor.Reply reply = dart.callFromDart(CHANNEL, "requestUsageAccessPermission", new HashMap<>());
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, opened.intent.getAction());
        assertFalse(reply.isAnswered());

        setUsageStatsMode(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, null);

        assertEquals(true, reply.getValue());
        assertEquals(true, dart.callFromDart(CHANNEL, "isUsageAccessPermissionGranted", null).getValue());
    }

    @Test
    public void usageStatsNeedUsageAccess() {
        setUsageStatsMode(AppOpsManager.MODE_IGNORED);
        Map<String, Object> args = new HashMap<>();
        args.put("startMillis", 0L);
        args.put("endMillis", System.currentTimeMillis());
        assertEquals("usageAccessPermissionNotGranted", dart.callFromDart(CHANNEL, "getUsageStats", args).getErrorCode());

        setUsageStatsMode(AppOpsManager.MODE_ALLOWED);
        assertEquals("[]", dart.callFromDart(CHANNEL, "getUsageStats", args).getValue());
        assertEquals("missingRequiredParams", dart.callFromDart(CHANNEL, "getUsageStats", new HashMap<>()).getErrorCode());
    }

    @Test
    public void notificationPayloadsGoToDartOnceItIsReady() {
        assertEquals(true, dart.callFromDart(CHANNEL, "readyToHandleNotificationsPayloads", null).getValue());

        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("payload", "{\"notificationId\":7}"));

        List<MethodCall> calls = dart.callsToDart(CHANNEL);
        assertEquals(1, calls.size());
        assertEquals("notificationsPayloads", calls.get(0).method);
        assertEquals(Collections.singletonList("{\"notificationId\":7}"), calls.get(0).<List<String>>argument("payloads"));
    }

    @Test
    public void storageAndDownloadsCalls() {
        Map<String, Object> type = Collections.singletonMap("type", "Download");
        assertTrue(((String) dart.callFromDart(CHANNEL, "getExternalStoragePublicDirectory", type).getValue()).endsWith("Download"));
        assertEquals("missingRequiredParams",
                dart.callFromDart(CHANNEL, "saveFileToDownloadsWithMediaStore", new HashMap<>()).getErrorCode());
    }

    @Test
    public void backgroundLocationIsGrantedWhenTheUserAllowsEachPrompt() {
        DartExecutor.Reply reply = dart.callFromDart(CHANNEL, "requestBackgroundLocationPermission", null);
        // The user allows every prompt; as from Android 11, background location asked for together
        // with foreground location is refused without a prompt.
        for (int prompts = 0; !reply.isAnswered() && prompts < 3; prompts++) {
            ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
            String[] names = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            boolean refused = Arrays.asList(names).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && names.length > 1;
            int[] grants = new int[names.length];
            Arrays.fill(grants, refused ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
            if (!refused) {
                shadowOf(activity.getApplication()).grantPermissions(names);
            }
            shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
        }

        assertEquals(true, reply.getValue());
    }

    @Test
    public void showToastAnswersTheCall() {
        Map<String, Object> args = new HashMap<>();
        args.put("message", "Saved to Downloads");
        DartExecutor.Reply reply = dart.callFromDart(CHANNEL, "showToast", args);

        assertEquals("Saved to Downloads", ShadowToast.getTextOfLatestToast());
        assertTrue(reply.isAnswered());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(dart.callFromDart(CHANNEL, "noSuchMethod", null).isNotImplemented());
    }

    private void setUsageStatsMode(int mode) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        int op = ReflectionHelpers.callStaticMethod(AppOpsManager.class, "strOpToOp",
                ReflectionHelpers.ClassParameter.from(String.class, AppOpsManager.OPSTR_GET_USAGE_STATS));
        shadowOf(appOps).setMode(op, Process.myUid(), activity.getPackageName(), mode);
    }
}
