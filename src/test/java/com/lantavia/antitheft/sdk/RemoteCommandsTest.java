package com.lantavia.antitheft.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.bd.android.connect.push.PushService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudStandIn;

/**
 * Remote commands pushed from the cloud: the push reaches the app through Firebase messaging
 * (PushService), the anti-theft SDK's command receiver runs it, and the result is reported to the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandsTest {
    private AntiTheftHost host;
    private ShadowDevicePolicyManager devicePolicy;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        host = AntiTheftHost.signedIn();
        AntiTheftHost.subscribeToAntiTheft();
        devicePolicy = shadowOf((DevicePolicyManager) host.context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        admin = new ComponentName(host.context, DeviceAdminStatusReceiver.class);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** A command push as the cloud sends it for this app, handed to the app's Firebase service. */
    static void push(String command, JSONObject commandParams) throws Exception {
        JSONObject eventParams = new JSONObject().put("command", command).put("command_id", "cmd-" + command);
        if (commandParams != null) {
            eventParams.put("command_params", commandParams);
        }
        JSONObject appFields = new JSONObject()
                .put("event", "command")
                .put("event_params", eventParams)
                .put("connect_target", new JSONObject().put("app_id", AntiTheftHost.APP_ID).put("device_id", "this-device"))
                .put("connect_source", new JSONObject().put("app_id", "central").put("device_id", "web"));
        pushContent(new JSONObject().put("app_fields", appFields).toString());
    }

    static void pushContent(String content) {
        PushService service = Robolectric.buildService(PushService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("content", content).build());
        ShadowLooper.idleMainLooper();
    }

    /** The report the command sent to the cloud (waits for it). */
    static JSONObject report(AntiTheftHost host, String method) throws InterruptedException {
        AntiTheftHost.waitFor(() -> !host.cloudCalls("connect/antitheft_mgmt", method).isEmpty());
        List<CloudStandIn.Call> reports = host.cloudCalls("connect/antitheft_mgmt", method);
        assertEquals(method, 1, reports.size());
        return reports.get(0).params;
    }

    @Test
    public void lockPushLocksTheDeviceAndReportsIt() throws Exception {
        devicePolicy.setActiveAdmin(admin);
        push("lock", new JSONObject().put("password", "4321"));

        JSONObject report = report(host, "report_lock_status");
        assertEquals(1, report.getInt("lock"));
        assertFalse(report.has("error"));
    }

    @Test
    public void lockPushWhosePasswordTheDeviceRefusesReportsAFailedLock() throws Exception {
        devicePolicy.setActiveAdmin(admin);
        ((DevicePolicyManager) host.context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
        push("lock", new JSONObject().put("password", "4321"));

        JSONObject report = report(host, "report_lock_status");
        assertEquals(0, report.getInt("lock"));
        assertEquals("LOCK_FAIL", report.getString("error"));
    }

    @Test
    public void lockPushIsRefusedWhileRemoteLockIsOff() throws Exception {
        devicePolicy.setActiveAdmin(admin);
        AntitheftManager.getInstance().setAlarmEnabled(false);
        push("lock", new JSONObject().put("password", "4321"));

        JSONObject report = report(host, "report_lock_status");
        assertEquals(0, report.getInt("lock"));
        assertEquals("LOCK_OFF", report.getString("error"));
    }

    @Test
    public void lockPushWithoutDeviceAdminReportsIt() throws Exception {
        push("lock", new JSONObject().put("password", "4321"));

        JSONObject report = report(host, "report_lock_status");
        assertEquals(0, report.getInt("lock"));
        assertEquals("DEVICE_ADMIN_OFF", report.getString("error"));
    }

    @Test
    public void wipePushErasesTheDeviceAndReportsIt() throws Exception {
        devicePolicy.setActiveAdmin(admin);
        push("wipe", new JSONObject());

        JSONObject report = report(host, "report_wipe_status");
        assertEquals(1, report.getInt("wipe"));
        assertEquals(1, devicePolicy.getWipeCalledTimes());
    }

    @Test
    public void wipePushIsRefusedWhileRemoteWipeIsOff() throws Exception {
        devicePolicy.setActiveAdmin(admin);
        AntitheftManager.getInstance().setWipeEnabled(false);
        push("wipe", new JSONObject());

        JSONObject report = report(host, "report_wipe_status");
        assertEquals(0, report.getInt("wipe"));
        assertEquals("WIPE_OFF", report.getString("error"));
        assertEquals(0, devicePolicy.getWipeCalledTimes());
    }

    @Test
    public void malformedPushesAreDropped() throws Exception {
        devicePolicy.setActiveAdmin(admin);
        push("wipe", null);
        pushContent("{\"app_fields\": {\"event\": \"command\"}}");
        pushContent("not json");
        push("lock", new JSONObject().put("password", "4321"));

        // only the well-formed lock ran
        report(host, "report_lock_status");
        assertTrue(host.cloudCalls("connect/antitheft_mgmt", "report_wipe_status").isEmpty());
        assertEquals(0, devicePolicy.getWipeCalledTimes());
    }
}
