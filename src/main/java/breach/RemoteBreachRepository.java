/*
 * Implements the breach repository by sending JSON-RPC calls to the connect/overflow endpoint and
 * turning each reply into a Result. Every remote call first fetches login data and then checks for
 * a missing response, a non-200 HTTP status and a missing result object. These cases map to -101,
 * the HTTP status or the response error code. The list call parses the inventory into accounts and
 * merges the leak summary into them through applySummary. The check call merges the summary into
 * accounts the caller already holds, changing their leak lists in place. Positive limits from the
 * list reply are stored in PrivacyPrefs.
 */
package breach;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyLeak;

import app.account.AccountBuilders;
import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudResponse;

import com.bd.android.connect.login.ConnectLoginHelper;
import com.bd.android.connect.login.LoginSession;
import com.bd.android.shared.BDUtils;

import privacy.prefs.PrivacyPrefs;

public class RemoteBreachRepository implements BreachRepository {

    /**
     * Builds one account for each inventory entry whose email and state are both non-empty and
     * whose state is "validated" or "pending". Any other entry is skipped, including one whose
     * JSON cannot be read. A null array yields an empty list.
     */
    private List<AccountPrivacyData> parseAccounts(JSONArray jsonAccounts) {
        List<AccountPrivacyData> parsedAccounts = new LinkedList<>();
        // The logged-in user's email decides which parsed account is editable: only an exact match
        // gets true.
        String localEmail = LoginSession.getUserEmail();

        if (jsonAccounts != null) {
            for (int i = 0; i < jsonAccounts.length(); i++) {

                // Both values start as null, so a failed getString leaves them empty and the check
                // below drops the entry.
                String email = null;
                String state = null;

                try {
                    JSONObject account = jsonAccounts.getJSONObject(i);

                    if (account != null) {
                        email = account.getString("email");
                        state = account.getString("state");
                    }
                } catch (JSONException ignored) {

                }

                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(state)) {
                    // Each account gets its own fresh, empty leak list; leaks are filled in later
                    // by applySummary.
                    List<PrivacyLeak> dummyList = new ArrayList<>();
                    AccountPrivacyData accountData = null;
                    boolean isEditable = TextUtils.equals(email, localEmail);

                    // "validated" passes true as the third argument and "pending" passes false.
                    // Any other state, for example "expired", leaves accountData null, so the
                    // entry is dropped.
                    if (TextUtils.equals(state, "validated")) {
                        accountData = AccountBuilders.buildAccount(null, email, true, dummyList, isEditable, Boolean.TRUE);
                    } else if (TextUtils.equals(state, "pending")) {
                        accountData = AccountBuilders.buildAccount(null, email, false, dummyList, isEditable, Boolean.TRUE);
                    }

                    if (accountData != null) {
                        parsedAccounts.add(accountData);
                    }
                }
            }
        }

        return parsedAccounts;
    }

    /**
     * Asks the server whether a check may run. Result status 0 means a summary came back and was
     * merged into existingAccounts, reported as 161 or 162. Status 1 means a cooldown, whose
     * length is returned in the Cooldown value.
     */
    private Result<Cooldown> fetchCheckStatus(List<AccountPrivacyData> existingAccounts) {
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        CloudResponse response;
        int status;
        JSONObject result;

        JSONObject loginData = ConnectLoginHelper.getLoginData("com.lantavia.bms");

        if (loginData == null) {
            return new Result<>(null, -101);
        }

        // The "check" command sends no parameters; the login data alone identifies the user.
        response = commWrapper.sendJsonRpc("connect/overflow", "check", null, loginData);

        if (response == null) {
            return new Result<>(null, -101);
        }

        status = response.getStatusCode();
        if (status != 200) {
            // error
            return new Result<>(null, status);
        }

        result = response.getResultObject();

        // A 200 reply without a result object is treated as an RPC error, and the response's own
        // error code is returned.
        if (result == null) {
            status = response.getErrorCode();
            return new Result<>(null, status);
        }

        // MIN_VALUE is a sentinel: if "status" is missing or unreadable, it matches no case and
        // the method falls through to -101.
        status = Integer.MIN_VALUE;
        try {
            status = result.getInt("status");
        } catch (JSONException e) {
            BDUtils.logError("RemoteDataSource", e.getMessage());
        }

        switch (status) {
            case 0:
                // we have the summary here and should apply it ; if it does not modify any leak, than return a specific error
                JSONArray summary = null;
                try {
                    summary = result.getJSONArray("summary");
                } catch (JSONException e) {
                    BDUtils.logError("RemoteDataSource", e.getMessage());
                }

                // applySummary returns 161 when any matching account's leaks were replaced and 0
                // otherwise, and 0 becomes 162 here. For example, a summary equal to the current
                // leaks yields 162, while a new leak for a known email yields 161. A missing
                // summary also yields 162.
                status = applySummary(summary, existingAccounts);

                if (status == 0) {
                    status = 162;
                }

                return new Result<>(null, status);

            case 1:
                // cooldown
                int cooldownTimer = result.optInt("time");
                return new Result<>(new Cooldown(cooldownTimer), 1);
        }

        return new Result<>(null, -101);
    }

    /**
     * Downloads the monitored account inventory, stores positive inventory and scan limits, and
     * returns the parsed accounts with their leaks already merged from the summary. Once a result
     * object exists the status is always 0, even if parts of it could not be read.
     */
    private Result<List<AccountPrivacyData>> fetchAccountList() {

        CloudCommWrapper commWrapper = new CloudCommWrapper();
        CloudResponse response;
        int status;
        JSONObject result;
        List<AccountPrivacyData> monitoredAccounts;

        JSONObject loginData = ConnectLoginHelper.getLoginData("com.lantavia.bms");

        if (loginData == null) {
            return new Result<>(null, -101);
        }

        response = commWrapper.sendJsonRpc("connect/overflow", "list", null, loginData);

        if (response == null) {
            return new Result<>(null, -101);
        }

        status = response.getStatusCode();
        if (status != 200) {
            // error
            return new Result<>(null, status);
        }

        result = response.getResultObject();

        if (result == null) {
            status = response.getErrorCode();
            String errorMsg = response.getErrorMessage();
            return new Result<>(null, status);
        }


        // we now have the result; extract the account list; if successful
        // extract inventory & scan limits and apply; then parse the account list
        // and extract summary and apply it; then return the result
        try {
            // status is reused as scratch space for the limits. Only positive values are stored,
            // so 0, a negative value or a missing key keeps the previous preference.
            status = result.getInt("inventory_limit");
            if (status > 0) {
                PrivacyPrefs.setAccountInventoryLimit(status);
            }
        } catch (JSONException e) {
            BDUtils.logError("RemoteDataSource", e.getMessage());
        }

        try {
            status = result.getInt("scan_limit");
            if (status > 0) {
                PrivacyPrefs.setAccountScanLimit(status);
            }
        } catch (JSONException e) {
            BDUtils.logError("RemoteDataSource", e.getMessage());
        }

        JSONArray accounts = null;
        JSONArray summary = null;

        // Both arrays share one try block, so a missing inventory also leaves summary null. A
        // missing summary after a present inventory keeps the accounts but merges no leaks.
        try {
            accounts = result.getJSONArray("inventory");
            summary = result.getJSONArray("summary");
        } catch (JSONException e) {
            BDUtils.logError("RemoteDataSource", e.getMessage());
        }

        // parseAccounts accepts a null array and applySummary accepts a null summary, so
        // unreadable data gives an empty or leak-free list with status 0 instead of an error.
        monitoredAccounts = parseAccounts(accounts);
        // The change code from applySummary is not used here; only its in-place merge into
        // monitoredAccounts matters.
        applySummary(summary, monitoredAccounts);

        return new Result<>(monitoredAccounts, 0);
    }

    /**
     * Shared path for the remove, validate, add and resend_validation commands. Email and code go
     * into the parameters only when non-null. It returns 0 only when the result's status is 0, and
     * -101 for missing login data, a missing response or any other result status. A non-200 reply
     * returns its HTTP status, and a missing result object returns the response error code.
     */
    private int sendAccountCommand(String cmd, String email, String code) {
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        CloudResponse response;
        int status;
        JSONObject result;
        JSONObject jsonParam = new JSONObject();

        JSONObject loginData = ConnectLoginHelper.getLoginData("com.lantavia.bms");

        if (loginData == null) {
            return -101;
        }

        try {
            if (email != null) {
                jsonParam.put("email", email);
            }

            if (code != null) {
                jsonParam.put("code", code);
            }
        } catch (JSONException e) {
            BDUtils.logError("RemoteDataSource", e.getMessage());
        }

        response = commWrapper.sendJsonRpc("connect/overflow", cmd, jsonParam, loginData);

        if (response == null) {
            return -101;
        }


        status = response.getStatusCode();
        if (status != 200) {
            // error
            return status;
        }

        result = response.getResultObject();

        if (result == null) {
            status = response.getErrorCode();
            String errorMsg = response.getErrorMessage();
            return status;

        }

        // The -1 default makes a missing "status" count as failure.
        if (result.optInt("status", -1) == 0) {
            return 0;
        } else {
            return -101;
        }
    }

    /**
     * Linear scan by username that returns the first matching index or Integer.MIN_VALUE, which
     * applySummary treats as not found. With duplicate usernames only the first account is ever
     * matched.
     */
    private int indexOfEmail(List<AccountPrivacyData> accounts, String email) {

        for (int i = 0; i < accounts.size(); i++) {
            if (TextUtils.equals(accounts.get(i).getUsername(), email)) {
                return i;
            }
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public Result<Void> removeEmail(String email) {
        int removeStatus = sendAccountCommand("remove", email, null);
        return new Result<>(null, removeStatus);
    }

    @Override
    public Result<Void> validateEmail(String email, String code) {
        int status = sendAccountCommand("validate", email, code);
        return new Result<>(null, status);
    }

    @Override
    public Result<Void> addEmail(String email) {
        int status = sendAccountCommand("add", email, null);
        return new Result<>(null, status);
    }

    /**
     * Asks the server to discard one leak. The leak's package name is sent as "leak", its
     * timestamp as "date" and its app name as "email". A leak without a package name, or a JSON
     * error while building the parameters, returns 163 without any network call. After that, the
     * status mapping matches sendAccountCommand.
     */
    @Override
    public Result<Void> discardLeak(PrivacyLeak leak) {
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        CloudResponse response;
        int status;
        JSONObject result;
        JSONObject jsonParam = new JSONObject();

        JSONObject loginData = ConnectLoginHelper.getLoginData("com.lantavia.bms");

        if (loginData == null) {
            return new Result<>(null, -101);
        }

        try {
            if (leak.getPackageName() != null) {
                jsonParam.put("leak", leak.getPackageName());
                jsonParam.put("date", leak.getTimestamp());
                // putOpt leaves the key out when the value is null, so the request is still sent
                // without an email.
                jsonParam.putOpt("email", leak.getAppName());
            } else {
                return new Result<>(null, 163);
            }

        } catch (JSONException e) {
            BDUtils.logError("RemoteDataSource", e.getMessage());
            return new Result<>(null, 163);
        }

        response = commWrapper.sendJsonRpc("connect/overflow", "discard", jsonParam, loginData);

        if (response == null) {
            return new Result<>(null, -101);
        }


        status = response.getStatusCode();
        if (status != 200) {
            return new Result<>(null, status);
        }

        result = response.getResultObject();

        if (result == null) {
            status = response.getErrorCode();
            String errorMsg = response.getErrorMessage();
            return new Result<>(null, status);
        }

        if (result.optInt("status", -1) == 0) {
            return new Result<>(null, 0);
        } else {
            return new Result<>(null, -101);
        }
    }

    @Override
    public Result<Void> resendValidation(String email) {
        int status = sendAccountCommand("resend_validation", email, null);
        return new Result<>(null, status);
    }

    /**
     * existingAccounts may come back with replaced leak lists when the server returns a summary.
     */
    @Override
    public Result<Cooldown> checkStatus(List<AccountPrivacyData> existingAccounts) {
        return fetchCheckStatus(existingAccounts);
    }

    @Override
    public Result<List<AccountPrivacyData>> listBreaches() {
        return fetchAccountList();
    }

    /**
     * Groups summary entries by email into leak items. Then, for each email that has an account,
     * it replaces that account's leak list when the list does not already contain every new item.
     * Returns 161 if at least one list was replaced, otherwise 0. A null summary returns 0 without
     * touching the accounts.
     */
    protected int applySummary(JSONArray summary, List<AccountPrivacyData> accounts) {
        PrivacyLeak item;
        Map<String, List<PrivacyLeak>> summaryParser;

        // without a summary there is nothing to apply
        if (summary == null) {
            return 0;
        }

        summaryParser = new HashMap<>();
        for (int i = 0; i < summary.length(); i++) {
            String leak = null;
            String email = null;
            // Defaults used when the optional "date" and "solved" keys are absent.
            long timestamp = Long.MIN_VALUE;
            int solved = 0;

            try {
                JSONObject leakItem = summary.getJSONObject(i);

                if (leakItem != null) {
                    email = leakItem.getString("email");
                    leak = leakItem.getString("leak");
                    timestamp = leakItem.optLong("date", Long.MIN_VALUE);
                    solved = leakItem.optInt("solved", 0);
                }

            } catch (JSONException ignored) {
                // skip bad data
            }

            // Entries with a missing or empty email or leak, including unreadable ones, are
            // skipped.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(leak)) {
                item = AccountBuilders.buildAccountInfo(new PrivacyLeak(), leak, email, timestamp, null, solved, Boolean.FALSE);

                // Entries for the same email accumulate into one list, in summary order.
                if (!summaryParser.containsKey(email)) {
                    summaryParser.put(email, new LinkedList<>());
                }

                summaryParser.get(email).add(item);
            }
        }

        int appliedStatus = 0;

        for (String email : summaryParser.keySet()) {
            int index = indexOfEmail(accounts, email);

            // Summary entries for emails with no matching account are ignored.
            if (Integer.MIN_VALUE == index) {
                continue;
            }

            List<PrivacyLeak> newLeaks = summaryParser.get(email);
            List<PrivacyLeak> oldLeaks = accounts.get(index).getItems();

            // containsAll relies on PrivacyLeak equality. For example, old [A,B] and new [A]
            // leaves the list unchanged with B still in it. Old [A] and new [A,C] replaces the
            // list with [A,C] and sets 161.
            if (oldLeaks.containsAll(newLeaks)) {
                // nothing is needed
            } else {
                appliedStatus = 161;
                // The list returned by getItems is modified in place; the return value only
                // reports whether any list changed.
                oldLeaks.clear();
                oldLeaks.addAll(newLeaks);
            }
        }

        summaryParser.clear();
        return appliedStatus;
    }
}
