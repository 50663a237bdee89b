package antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.features.CommandResult;
import app.features.FeatureError;
import app.features.LoginError;
import commands.Commands;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import app.notifications.ProtectionStatusReport;
import standin.cloud.CloudStandIn;
import java.util.List;
import kotlin.Unit;
import messaging.client.Messenger2;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import repository.SignedInApp;

/**
 * The older facade's anti-theft commands: sent through Messenger2, the feature manager lets them
 * through only with anti-theft in the app's subscription; the anti-theft module's command processor
 * (started by its receiver on the facade's start broadcast) runs them and answers from the module.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionStatesTest {

    @Test
    public void lockStateGoesToTheModuleAndComesBack() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            // the cloud sells no subscription: the command is refused with NoSubscription
            List<CommandResult<?, ?>> answers = new ArrayList<>();
            Messenger2.INSTANCE.sendEvent(new Commands.StateFiveQuery(answer -> {
                answers.add(answer);
                return Unit.INSTANCE;
            }));
            FeatureError.ServerError refused = (FeatureError.ServerError) ((CommandResult.Failure<?, ?>) answers.get(0)).getError();
            assertTrue(refused.getName() instanceof LoginError.NoSubscriptionError);

            SignedInApp.subscribedToSuite("antitheft");
            // the module's command processor (started with the SDK) runs the commands
            PermissionStates.setFeatureL(true);
            ShadowLooper.idleMainLooper();
            assertTrue(PermissionStates.isStateFiveOk());
            PermissionStates.setFeatureL(false);
            assertFalse(PermissionStates.isStateFiveOk());
            // the missing permissions as the module lists them
            assertEquals(com.lantavia.antitheft.sdk.AntitheftManager.getInstance().getAccountList(),
                    PermissionStates.getPendingList());
        }
    }

    /** The uploaded settings event that names the setting. */
    private static String setting(JSONArray events, String name) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            String event = events.getJSONObject(i).toString();
            if (event.contains("\"setting_name\":\"" + name + "\"")) {
                return event;
            }
        }
        throw new AssertionError(name + " not in " + events);
    }

    @Test
    public void theSettingsReportSendsTheProgramsState() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            Map<String, Object> karma = new HashMap<>();
            karma.put("sensorName", "security_android");
            karma.put("displayName", "Security");
            karma.put("syncIntervalMinutes", 15);
            karma.put("kURL", CloudStandIn.ORIGIN + "/karma/input");
            karma.put("productKeepAlive", false);
            assertEquals(true, app.dart.callFromDart("evrovio", "initKarma", Collections.singletonMap("karmaConfig", karma)).getValue());
            SignedInApp.subscribedToSuite("antitheft");
            PermissionStates.setFeatureL(true);
            ShadowLooper.idleMainLooper();

            ProtectionStatusReport.INSTANCE.reportInitialSetting();
            Thread.sleep(300);
            app.dart.callFromDart("evrovio", "flushKarma", null);
            List<CloudStandIn.Call> uploads = app.cloud.calls("karma/input", "addJsonEvent");
            for (int i = 0; i < 100 && uploads.isEmpty(); i++) {
                Thread.sleep(50);
                uploads = app.cloud.calls("karma/input", "addJsonEvent");
            }
            JSONArray sent = uploads.get(0).params.getJSONArray("data");
            // remote lock is on in the module, but anti-theft lacks its device admin rights here
            assertTrue(setting(sent, "anti_theft_remote_lock_device").contains("\"ON_no_permissions\""));
            // web protection is off: it was never set up
            assertTrue(setting(sent, "web_protection").contains("\"OFF_missing_accessibility\""));
        }
    }
}
