/*
 * Sends JSON commands to the "connect/overflow" endpoint through BdCloudComm, each carrying the
 * object PdiUtils.getPdi builds from the provider's app id. Every request path first resolves the
 * app id and that object and stops with -110 or -101 when either is null. It then maps a non-200
 * HTTP code, a missing result body or the result's status field to the returned int. Listing
 * parses the inventory into Account objects and merges the summary's leaks into them through
 * syncLeaks; the overflow check merges leaks into the caller's accounts the same way.
 */
package account.repository;

import android.text.TextUtils;

import com.bd.android.connect.login.PdiUtils;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudComm;
import com.bd.android.shared.velroro.BdCloudCommResponse;
import com.lantavia.accountprivacy.sdk.commands.Account;
import com.lantavia.accountprivacy.sdk.commands.ExtensionsKt;
import com.lantavia.accountprivacy.sdk.commands.Leak;
import com.lantavia.evrovio.sdk.core.EvroVioProvider;

import settings.PeriodicCheckSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataSourceImpl implements RemoteDataSource {

    public RemoteDataSourceImpl() {

    }

    /**
     * Builds accounts from inventory entries and returns an empty list for a null array. An entry
     * missing email or state is dropped, and so is any state other than "validated" or "pending";
     * for example [{email:a, state:validated}, {email:b, state:other}] yields one account for a.
     */
    private List<Account> parseAccounts(JSONArray inventory) {
        List<Account> accounts = new LinkedList<>();

        if (inventory != null) {

            for (int i = 0; i < inventory.length(); i++) {
                JSONObject obj;
                String state = null, email = null;

                try {
                    obj = inventory.getJSONObject(i);
                    if (obj != null) {
                        // If "email" parses but "state" throws, email stays set while state stays
                        // null, so the check below still drops the entry.
                        email = obj.getString("email");
                        state = obj.getString("state");
                    }
                } catch (JSONException e) {
                    // malformed entry, skipped below
                }

                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(state)) {
                    ArrayList<Leak> leaks = new ArrayList<>();
                    Account account = null;

                    // The third argument is true for validated and false for pending accounts;
                    // each gets its own empty leak list.
                    if (TextUtils.equals(state, "validated")) {
                        account = ExtensionsKt.createAccount(null, email, true, leaks, true);
                    } else if (TextUtils.equals(state, "pending")) {
                        account = ExtensionsKt.createAccount(null, email, false, leaks, true);
                    }

                    if (account != null) {
                        accounts.add(account);
                    }
                }
            }
        }

        return accounts;
    }

    /**
     * Yields the provider's app id, or null when it is unset.
     */
    private String getAppId() {
        return EvroVioProvider.INSTANCE.getAppId() != null ? EvroVioProvider.INSTANCE.getAppId() : null;
    }

    /**
     * Runs the "check" command. Status 0 merges the summary into currentAccounts and returns
     * syncLeaks' code, with 0 replaced by 162, so this branch never returns 0. Status 1 returns a
     * RetryAfter and code 1. A missing status stays Integer.MIN_VALUE, matches neither branch and
     * ends at -101, as does a null response.
     */
    private Result<RemoteDataSource.RetryAfter> requestOverflowCheck(List<Account> currentAccounts) {

        BdCloudComm cloud = new BdCloudComm();

        String evrovioAppId = getAppId();

        if (evrovioAppId == null) {
            return new RemoteDataSource.Result<>(null, -110);
        }

        JSONObject pdi = PdiUtils.getPdi(evrovioAppId);

        if (pdi == null) {
            return new RemoteDataSource.Result<>(null, -101);
        }

        BdCloudCommResponse response = cloud.request("connect/overflow", "check", null, pdi);

        if (response != null) {
            int responseCode = response.getHttpResponseCode();
            // A non-200 HTTP code is passed back directly, so callers receive HTTP codes and this
            // class's own codes through the same int.
            if (responseCode != 200) {
                return new RemoteDataSource.Result<>(null, responseCode);
            }

            // Parse response
            JSONObject result = response.getResultResponse();

            if (result == null) {
                // A 200 reply without a result object reports the JSON-RPC error code instead.
                return new RemoteDataSource.Result<>(null, response.getErrorCodeFromJsonRPC());
            }

            int status = Integer.MIN_VALUE;

            try {
                status = result.getInt("status");
            } catch (JSONException e) {
                BDUtils.logDebugError("RemoteDataSource", e.getMessage());
            }

            // status = 0 means a leak summary is returned
            if (status == 0) {
                JSONArray summary = null;

                try {
                    // If "summary" is absent it stays null, syncLeaks returns 0 without touching
                    // the accounts, and the caller gets 162.
                    summary = result.getJSONArray("summary");
                } catch (JSONException e) {
                    BDUtils.logDebugError("RemoteDataSource", e.getMessage());
                }

                int syncResult = syncLeaks(summary, currentAccounts);

                // no local differences were found
                if (syncResult == 0) {
                    syncResult = 162;
                }

                return new RemoteDataSource.Result<>(null, syncResult);

                // status = 1 means the next check is available after the given time
            } else if (status == 1) {
                // optInt yields 0 when "time" is missing, giving a zero-second RetryAfter.
                int time = result.optInt("time");
                return new RemoteDataSource.Result<>(new RemoteDataSource.RetryAfter(time), 1);
            }
        }

        return new RemoteDataSource.Result<>(null, -101);
    }

    /**
     * Runs the "list" command. Code 0 is returned whenever a result object arrives, even if its
     * inventory is missing, in which case the account list is empty.
     */
    private Result<List<Account>> fetchAccounts() {
        BdCloudComm cloud = new BdCloudComm();

        String evrovioAppId = getAppId();

        if (evrovioAppId == null) {
            return new RemoteDataSource.Result<>(null, -110);
        }

        JSONObject pdi = PdiUtils.getPdi(evrovioAppId);

        if (pdi == null) {
            return new RemoteDataSource.Result<>(null, -101);
        }

        BdCloudCommResponse response = cloud.request("connect/overflow", "list", null, pdi);

        if (response != null) {
            int responseCode = response.getHttpResponseCode();
            if (responseCode != 200) {
                return new RemoteDataSource.Result<>(null, responseCode);
            }

            // Parse response
            JSONObject result = response.getResultResponse();

            if (result == null) {
                return new RemoteDataSource.Result<>(null, response.getErrorCodeFromJsonRPC());
            }

            try {
                // Zero, negative or missing limits leave the stored setting unchanged; each limit
                // has its own try, so one failing read does not skip the other.
                int limit = result.getInt("inventory_limit");
                if (limit > 0) {
                    PeriodicCheckSettings.setInventoryLimit(limit);
                }
            } catch (JSONException e) {
                BDUtils.logDebugError("RemoteDataSource", e.getMessage());
            }

            try {
                int limit = result.getInt("scan_limit");
                if (limit > 0) {
                    PeriodicCheckSettings.setScanLimit(limit);
                }
            } catch (JSONException e) {
                BDUtils.logDebugError("RemoteDataSource", e.getMessage());
            }

            JSONArray inventory = null;
            JSONArray summary = null;

            try {
                // Both reads share one try: a missing inventory throws before summary is read, so
                // no leaks are merged, while a missing summary still keeps the parsed inventory.
                inventory = result.getJSONArray("inventory");
                summary = result.getJSONArray("summary");
            } catch (JSONException e) {
                BDUtils.logDebugError("RemoteDataSource", e.getMessage());
            }

            List<Account> accounts = parseAccounts(inventory);

            // The change code is ignored here; only the accounts' leak lists are affected.
            syncLeaks(summary, accounts);

            return new RemoteDataSource.Result<>(accounts, 0);
        }

        return new RemoteDataSource.Result<>(null, -101);
    }

    /**
     * Adds "email" and "code" (the pin) only when non-null. Returns 0 only for status 0; otherwise
     * it returns the non-200 HTTP code, the JSON-RPC error code when the result is missing, or
     * -101 for any other status or a null response.
     */
    private int sendAccountRequest(String command, String email, String pin) {
        BdCloudComm cloud = new BdCloudComm();
        JSONObject params = new JSONObject();

        String evrovioAppId = getAppId();

        if (evrovioAppId == null) {
            return -110;
        }

        JSONObject pdi = PdiUtils.getPdi(evrovioAppId);

        if (pdi == null) {
            return -101;
        }

        try {
            if (email != null) {
                params.put("email", email);
            }

            if (pin != null) {
                params.put("code", pin);
            }
        } catch (JSONException e) {
            BDUtils.logDebugError("RemoteDataSource", e.getMessage());
        }

        BdCloudCommResponse response = cloud.request("connect/overflow", command, params, pdi);

        if (response != null) {
            int responseCode = response.getHttpResponseCode();
            if (responseCode != 200) {
                return responseCode;
            }

            // Parse response
            JSONObject result = response.getResultResponse();

            if (result == null) {
                return response.getErrorCodeFromJsonRPC();
            }

            // A missing status defaults to -1 and so ends at -101.
            int status = result.optInt("status", -1);

            // status = 0 means command processed successfully
            if (status == 0) {
                return 0;
            }
        }

        return -101;
    }

    /**
     * Linear, null-safe search returning the first match; Integer.MIN_VALUE marks absence because
     * it can never be a valid index.
     */
    private int indexOfAccount(List<Account> accounts, String email) {
        for (int i = 0; i < accounts.size(); ++i) {
            String currentEmail = accounts.get(i).getEmail();
            if (TextUtils.equals(currentEmail, email)) {
                return i;
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Membership by Leak.equals, used to drop duplicate summary entries for one email.
     */
    private boolean containsLeak(List<Leak> leaks, Leak leak) {
        for (Leak l : leaks) {
            if (l.equals(leak)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Groups summary entries by email, dropping entries without email or leak and duplicates.
     * Then, for each email matching a local account, it replaces that account's leaks when the
     * local list lacks any server leak. Returns 161 if any list was replaced, else 0; a null
     * summary changes nothing. Example: local [A] and server [A, B] give [A, B] and 161, while
     * local [A, B] and server [A] stay unchanged, since containsAll already holds.
     */
    protected int syncLeaks(JSONArray summary, List<Account> accounts) {
        int result = 0;

        if (summary != null) {
            Map<String, List<Leak>> leaksPerAccount = new HashMap<>();

            // extract leaks from response and categorize them per account-email
            for (int i = 0; i < summary.length(); i++) {
                JSONObject leakObj;
                String email = null;
                String leak = null;
                long date = Long.MIN_VALUE;
                int solved = 0;

                try {
                    leakObj = summary.getJSONObject(i);
                    if (leakObj != null) {
                        email = leakObj.getString("email");
                        leak = leakObj.getString("leak");
                        // A missing date becomes Long.MIN_VALUE and a missing solved flag 0; only
                        // email and leak are required.
                        date = leakObj.optLong("date", Long.MIN_VALUE);
                        solved = leakObj.optInt("solved", 0);
                    }
                } catch (JSONException e) {
                    // malformed entry, skipped below
                }

                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(leak)) {
                    Leak l = ExtensionsKt.createLeak(new Leak(), leak, email, date, null, solved);

                    // check if we already added a leak for this email and if not create a new list
                    if (!leaksPerAccount.containsKey(email)) {
                        List<Leak> leaks = new LinkedList<>();
                        leaksPerAccount.put(email, leaks);
                    }

                    List<Leak> leaks = leaksPerAccount.get(email);

                    if (!containsLeak(leaks, l)) {
                        leaks.add(l);
                    }
                }
            }

            // process leaks collected; emails without a matching local account are skipped
            for (String email : leaksPerAccount.keySet()) {
                int index = indexOfAccount(accounts, email);
                if (Integer.MIN_VALUE == index) {
                    continue;
                }

                List<Leak> leaksFromServer = leaksPerAccount.get(email);
                List<Leak> leaksLocal = accounts.get(index).getLeaks();

                // In case of differences locally, override the leaks and report the change
               if (!leaksLocal.containsAll(leaksFromServer)) {
                   // The list from getLeaks is cleared and refilled in place instead of being
                   // replaced on the account.
                   leaksLocal.clear();
                   leaksLocal.addAll(leaksFromServer);
                   result = 161;
               }
            }

            leaksPerAccount.clear();
        }
        return result;
    }

    @Override
    public Result<List<Account>> getAccounts() {
        return fetchAccounts();
    }

    @Override
    public Result<RetryAfter> checkOverflow(List<Account> accounts) {
        return requestOverflowCheck(accounts);
    }

    /**
     * Add, validate, remove and resend all go through sendAccountRequest and wrap its code in a
     * value-less Result.
     */
    @Override
    public Result<Void> addAccount(String account) {
        int code = sendAccountRequest("add", account, null);
        return new Result<>(null, code);
    }

    @Override
    public Result<Void> validateAccount(String account, String pin) {
        int code = sendAccountRequest("validate", account, pin);
        return new Result<>(null, code);
    }

    @Override
    public Result<Void> removeAccount(String account) {
        int code = sendAccountRequest("remove", account, null);
        return new Result<>(null, code);
    }

    /**
     * Sends "discard" for one leak, identified by its name, timestamp and email. The app id and
     * PDI checks run first, so their codes take precedence over 163, which is returned without any
     * request for a null name or a JSON error while building parameters. When isSolvedLeak is
     * false the request also carries undo_solved_leak=1. The reply is mapped as in
     * sendAccountRequest.
     */
    @Override
    public Result<Void> discardLeak(Leak leak, boolean isSolvedLeak) {
        BdCloudComm cloud = new BdCloudComm();
        JSONObject params = new JSONObject();

        String evrovioAppId = getAppId();

        if (evrovioAppId == null) {
            return new Result<>(null, -110);
        }

        JSONObject pdi = PdiUtils.getPdi(evrovioAppId);

        if (pdi == null) {
            return new Result<>(null, -101);
        }

        try {
            if (leak.getName() == null) {
                return new Result<>(null, 163);
            } else {
                params.put("leak", leak.getName());
                params.put("date", leak.getTimestamp());
            }

            params.put("email", leak.getEmail());

            // Undoing a solved leak needs an extra attribute
            if (!isSolvedLeak) {
                params.put("undo_solved_leak", 1);
            }
        } catch (JSONException e) {
            BDUtils.logDebugError("RemoteDataSource", e.getMessage());
            return new Result<>(null, 163);
        }


        BdCloudCommResponse response = cloud.request("connect/overflow", "discard", params, pdi);

        if (response != null) {
            int responseCode = response.getHttpResponseCode();
            if (responseCode != 200) {
                return new Result<>(null, responseCode);
            }

            // Parse response
            JSONObject result = response.getResultResponse();

            if (result == null) {
                return new Result<>(null, response.getErrorCodeFromJsonRPC());
            }

            int status = result.optInt("status", -1);

            // status = 0 means command processed successfully
            if (status == 0) {
                return new Result<>(null, 0);
            }
        }

        return new Result<>(null, -101);
    }

    @Override
    public Result<Void> resendValidation(String account) {
        int code = sendAccountRequest("resend_validation", account, null);
        return new Result<>(null, code);
    }
}
