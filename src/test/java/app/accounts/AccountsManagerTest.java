package app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import accountprivacy.AccountPrivacyData;
import app.attrs.AppServices;
import com.bd.android.connect.subscriptions.SubscriptionManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import repository.SignedInApp;

/**
 * The account privacy accounts of the native screens: AccountsManager sends its commands through
 * Messenger2 to the account privacy module, which asks the cloud's breach monitoring; the answer
 * comes back as the screens' account list, kept in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsManagerTest {

    @Test
    public void anAddedAccountReachesTheCloudAndIsListedAsPending() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            // the app's own subscription, with account privacy, as the subscription check stores it
            Object store = ReflectionHelpers.getField(SubscriptionManager.getInstance(), "subsStore");
            JSONObject subscription = new JSONObject().put("app_id", "com.lantavia.security").put("bundle_id", "bundle-security")
                    .put("end_date", System.currentTimeMillis() / 1000 + 86400).put("status", 0)
                    .put("app_params", new JSONObject().put("features", new JSONArray().put("acc_privacy")));
            Method setJson = store.getClass().getDeclaredMethod("setSubscriptionJson", String.class, String.class);
            setJson.setAccessible(true);
            setJson.invoke(store, "com.lantavia.security", subscription.toString());
            Method setIds = store.getClass().getDeclaredMethod("setAppIds", java.util.Set.class);
            setIds.setAccessible(true);
            setIds.invoke(store, Collections.singleton("com.lantavia.security"));

            List<Object> answers = new ArrayList<>();
            AccountsManager.instance.fetchAccounts("bob@example.org", (Collection<AccountPrivacyData> accounts) -> {
                answers.add(accounts);
                return Unit.INSTANCE;
            }, error -> {
                answers.add(error.getMessage());
                return Unit.INSTANCE;
            });
            SignedInApp.waitFor(() -> !answers.isEmpty());
            assertEquals("bob@example.org", app.cloud.calls("connect/overflow", "add").get(0).params.getString("email"));
            AccountPrivacyData added = ((List<AccountPrivacyData>) answers.get(0)).get(0);
            assertEquals("bob@example.org", added.getUsername());
            assertFalse(added.getEnabled());
            assertTrue(AccountsManager.instance.hasPendingAccount());
            assertTrue(AppServices.getSettings().getAccountsJson().contains("bob@example.org"));
        }
    }
}
