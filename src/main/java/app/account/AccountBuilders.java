/*
 * Static factories that build fresh privacy data objects from plain values. Each call creates a
 * new instance, sets only the fields taken from its arguments, and returns it.
 */
package app.account;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyLeak;

import java.util.Collection;
import java.util.List;

public final class AccountBuilders {
    /**
     * Returns a new account record whose username is the given email. The enabled flag, leak list
     * and the two opt flags are copied in as passed, with null Booleans kept as null.
     */
    public static final AccountPrivacyData buildAccount(AccountPrivacyData existing, String email, boolean enabled, List<PrivacyLeak> items, Boolean optedIn, Boolean optedOut) {
        AccountPrivacyData account = new AccountPrivacyData();
        account.setUsername(email);
        account.setEnabled(enabled);
        account.setItems(items);
        account.setOptedIn(optedIn);
        account.setOptedOut(optedOut);
        return account;
    }

    /**
     * Maps the arguments onto leak fields under other names: name becomes the package name, server
     * the app name, and read the dismissed flag.
     */
    public static final PrivacyLeak buildAccountInfo(PrivacyLeak existing, String name, String server, Long timestamp, Collection<String> permissions, Integer severity, Boolean read) {
        PrivacyLeak leak = new PrivacyLeak();
        leak.setPackageName(name);
        leak.setAppName(server);
        leak.setTimestamp(timestamp);
        leak.setPermissions(permissions);
        leak.setSeverity(severity);
        leak.setDismissed(read);
        return leak;
    }
}
