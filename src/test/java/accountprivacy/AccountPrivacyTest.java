package accountprivacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import accountprivacy.AccountPrivacyManager;
import accountprivacy.PrivacyCommand;
import app.features.CommandResult;
import app.features.EvrovioSdk;
import com.lantavia.accountprivacy.sdk.commands.ACCOUNT_PRIVACY;
import com.lantavia.accountprivacy.sdk.commands.Account;
import com.lantavia.accountprivacy.sdk.commands.AccountPrivacyError;
import com.lantavia.accountprivacy.sdk.commands.Leak;
import com.lantavia.accountprivacy.sdk.commands.ListResponse;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.EvroVioResponseError;
import com.lantavia.evrovio.sdk.core.Events;
import com.lantavia.evrovio.sdk.core.FeaturesManager;
import com.lantavia.evrovio.sdk.core.ModulesManager;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import repository.SignedInApp;

/**
 * Account privacy (breach monitoring of e-mail addresses) as the program runs it: the module the
 * SDK init starts, the "evrovio" channel, the SDK's commands once the subscription grants
 * "acc_privacy", and the daily check, against the cloud stand-in's breach monitoring.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPrivacyTest {
    private static final String LEAKED = SignedInApp.ACCOUNT;
    private static final String CLEAN = "bob@example.org";
    private static final long BREACH_DATE = 1_650_000_000L;

    private final BlockingQueue<Events> events = new LinkedBlockingQueue<>();
    private SignedInApp app;

    @Before
    public void setUp() throws Exception {
        app = new SignedInApp();
        app.cloud.addBreach(LEAKED, "shop.example", BREACH_DATE);
        SignedInApp.observeEvents(events);
    }

    @After
    public void tearDown() throws Exception {
        FeaturesManager.INSTANCE.setCachedFeatures(Collections.emptySet());
        SignedInApp.subscribed(false);
        app.close();
    }

    /** The subscription grants account privacy (the test's to grant: the cloud stand-in answers unpaid). */
    private static void grantAccountPrivacy() {
        FeaturesManager.INSTANCE.setCachedFeatures(Set.of("acc_privacy"));
        ModulesManager.INSTANCE.sendOnFeaturesUpdated(Set.of("acc_privacy"));
    }

    private static Object value(EvroVioResponse<?, ?> response) {
        assertTrue(String.valueOf(response), response instanceof EvroVioResponse.Success);
        return ((EvroVioResponse.Success<?>) response).getResponse();
    }

    private static Object featureError(EvroVioResponse<?, ?> response) {
        return ((EvroVioResponseError.Feature<?>) ((EvroVioResponse.Error<?>) response).getError()).getError();
    }

    private static ListResponse list() throws InterruptedException {
        return (ListResponse) value(SignedInApp.run(ACCOUNT_PRIVACY.CMD_LIST::new));
    }

    private static Account account(ListResponse listed, String email) {
        for (Account account : listed.getInventory()) {
            if (email.equals(account.getEmail())) {
                return account;
            }
        }
        throw new AssertionError(email + " not listed");
    }

    @Test
    public void addressesAreMonitoredAndTheirBreachesReported() throws Exception {
        // from Dart, without the subscription feature: the licence check stays in force
        DartExecutor.Reply refused = SignedInApp.answered(app.dart.callFromDart("evrovio", "addAccountForAccountPrivacy",
                Collections.singletonMap("email", LEAKED)));
        assertEquals("noSubscription", refused.getErrorCode());
        assertTrue(app.cloud.calls("connect/overflow", "add").isEmpty());

        grantAccountPrivacy();
        assertEquals(AccountPrivacyError.InvalidParameterEmail.INSTANCE,
                featureError(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_ADD_ACCOUNT("", cb))));
        assertEquals(kotlin.Unit.INSTANCE, value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_ADD_ACCOUNT(LEAKED, cb))));
        assertEquals(kotlin.Unit.INSTANCE, value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_ADD_ACCOUNT(CLEAN, cb))));
        assertEquals(AccountPrivacyError.DuplicateEmail.INSTANCE,
                featureError(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_ADD_ACCOUNT(CLEAN, cb))));
        assertFalse(account(list(), LEAKED).getConfirmed());

        // the codes the cloud mailed to the addresses
        String code = app.cloud.validationCode(SignedInApp.ACCOUNT, LEAKED);
        assertEquals(AccountPrivacyError.InvalidPair.INSTANCE,
                featureError(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_VALIDATE_ACCOUNT(LEAKED, "not-" + code, cb))));
        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_VALIDATE_ACCOUNT(LEAKED, code, cb)));
        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_RESEND_VALIDATION(CLEAN, cb)));
        String resent = app.cloud.validationCode(SignedInApp.ACCOUNT, CLEAN);
        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_VALIDATE_ACCOUNT(CLEAN, resent, cb)));

        ListResponse listed = list();
        assertEquals(2, listed.getInventory().size());
        assertEquals(5, listed.getInventoryLimit());
        assertEquals(10, listed.getScanLimit());
        Account leaked = account(listed, LEAKED);
        assertTrue(leaked.getConfirmed());
        assertEquals(1, leaked.countUnsolvedLeaks());
        Leak leak = leaked.getLeaks().get(0);
        assertEquals("shop.example", leak.getName());
        assertEquals(Long.valueOf(BREACH_DATE), leak.getTimestamp());
        assertEquals(0, account(listed, CLEAN).countUnsolvedLeaks());

        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_CHECK(false, cb)));
        assertEquals(1, app.cloud.calls("connect/overflow", "check").size());

        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_SOLVE_LEAK(leak, cb)));
        assertEquals(0, account(list(), LEAKED).countUnsolvedLeaks());
        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_UNSOLVE_LEAK(leak, cb)));
        assertEquals(1, account(list(), LEAKED).countUnsolvedLeaks());

        value(SignedInApp.run(cb -> new ACCOUNT_PRIVACY.CMD_REMOVE_ACCOUNT(CLEAN, cb)));
        assertEquals(1, list().getInventory().size());
    }

    private DartExecutor.Reply fromDart(String method, Map<String, Object> args) throws InterruptedException {
        return SignedInApp.answered(app.dart.callFromDart("evrovio", method, args));
    }

    /** The leaks of the address in the list Dart gets (a JSON string). */
    private JSONArray leaksListedToDart(String email) throws Exception {
        JSONArray inventory = new JSONObject((String) fromDart("listApAndroidForAccountPrivacy", null).getValue())
                .getJSONArray("inventory");
        for (int i = 0; i < inventory.length(); i++) {
            if (email.equals(inventory.getJSONObject(i).getString("email"))) {
                return inventory.getJSONObject(i).getJSONArray("leaks");
            }
        }
        throw new AssertionError(email + " not listed: " + inventory);
    }

    @Test
    public void dartMonitorsAnAddressAndSolvesItsLeak() throws Exception {
        SignedInApp.subscribed(true);
        assertEquals("invalidEmail", fromDart("addAccountForAccountPrivacy", Collections.singletonMap("email", "")).getErrorCode());
        assertEquals(true, fromDart("addAccountForAccountPrivacy", Collections.singletonMap("email", LEAKED)).getValue());
        Map<String, Object> validation = new HashMap<>();
        validation.put("email", LEAKED);
        validation.put("code", "not-" + app.cloud.validationCode(SignedInApp.ACCOUNT, LEAKED));
        assertEquals("invalidPair", fromDart("validateAccountForAccountPrivacy", validation).getErrorCode());
        validation.put("code", app.cloud.validationCode(SignedInApp.ACCOUNT, LEAKED));
        assertEquals(true, fromDart("validateAccountForAccountPrivacy", validation).getValue());

        JSONObject leak = leaksListedToDart(LEAKED).getJSONObject(0);
        assertEquals("shop.example", leak.getString("name"));
        assertEquals(0, leak.getInt("solved"));
        // Dart hands the leak back as it got it
        Map<String, Object> solve = Collections.singletonMap("leak", Map.of("name", leak.getString("name"),
                "email", leak.getString("email"), "timestamp", leak.getLong("timestamp"), "solved", 0));
        assertEquals(true, fromDart("solveLeakForAccountPrivacy", solve).getValue());
        assertEquals(1, leaksListedToDart(LEAKED).getJSONObject(0).getInt("solved"));
        // a leak that does not parse is refused by the bridge, before the SDK
        assertEquals("-1", fromDart("unsolveLeakForAccountPrivacy",
                Collections.singletonMap("leak", Map.of("timestamp", "yesterday"))).getErrorCode());
    }

    @Test
    public void theOlderSdkStartsFromItsInitBroadcastAndRunsTheQueuedCommand() throws Exception {
        // the older SDK's own start (its CloudInterface, out of the build) would give it the context
        EvrovioSdk.INSTANCE.init(app.context, "com.lantavia", "security", "1043", "client-7");
        BlockingQueue<CommandResult<?, ?>> results = new LinkedBlockingQueue<>();
        AccountPrivacyManager.instance.sendCommand(new PrivacyCommand.AddEmail(CLEAN, result -> {
            results.add(result);
            return kotlin.Unit.INSTANCE;
        }));
        // the init broadcast reaches CommandsReceiver (manifest), which starts AccountController:
        // the queued command runs against the cloud's breach monitoring
        CommandResult<?, ?> result = null;
        for (int i = 0; i < 400 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            result = results.poll(25, TimeUnit.MILLISECONDS);
        }
        assertTrue(String.valueOf(result), result instanceof CommandResult.Success);
        assertEquals(CLEAN, app.cloud.calls("connect/overflow", "add").get(0).params.getString("email"));
    }
}
