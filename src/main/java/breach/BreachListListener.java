/*
 * Callback that receives a status code together with the current list of monitored accounts.
 */
package breach;

import accountprivacy.AccountPrivacyData;

import java.util.List;

public interface BreachListListener {
    void onBreachListChanged(int status, List<AccountPrivacyData> accounts);
}
