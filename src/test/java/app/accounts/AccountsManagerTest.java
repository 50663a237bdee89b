package app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import accountprivacy.AccountPrivacyData;
import app.attrs.AppServices;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import privacy.prefs.PrivacyPrefs;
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
            SignedInApp.subscribedToSuite("acc_privacy");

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
            assertTrue(PrivacyPrefs.getOverflowEntries().contains("bob@example.org"));

            // removed again: the cloud drops it, and it is gone from the stored lists
            AccountsManager.instance.removeAccount("bob@example.org", (Collection<AccountPrivacyData> accounts) -> {
                answers.add(accounts);
                return Unit.INSTANCE;
            }, error -> {
                answers.add(error.getMessage());
                return Unit.INSTANCE;
            });
            SignedInApp.waitFor(() -> answers.size() > 1);
            assertEquals("bob@example.org", app.cloud.calls("connect/overflow", "remove").get(0).params.getString("email"));
            assertFalse(AppServices.getSettings().getAccountsJson().contains("bob@example.org"));
            assertFalse(PrivacyPrefs.getOverflowEntries(), PrivacyPrefs.getOverflowEntries().contains("bob@example.org"));
        }
    }
}
