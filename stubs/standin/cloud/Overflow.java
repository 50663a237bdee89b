package standin.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the cloud's breach monitoring ("connect/overflow"), part of CloudStandIn.
 * Each signed-in account keeps its monitored addresses: "add" puts an address in pending state
 * and mails (here: keeps) a validation code, "validate" with that code makes it validated,
 * "resend_validation" makes a new code, "remove" drops it. "list" and "check" report the breaches
 * known for the validated addresses (the breach list is what the caller declared with addBreach),
 * "discard" marks one solved (or, with undo_solved_leak, unsolved again).
 * Errors use the codes the clients map: 32602 invalid address, 39120 monitoring limit, 39121
 * duplicate, 39140 wrong address/code pair, 39151 address not monitored, 163 unknown leak.
 */
final class Overflow {
    static final int INVENTORY_LIMIT = 5;
    static final int SCAN_LIMIT = 10;

    private static final class Monitored {
        String code;
        boolean validated;
    }

    private static final class Breach {
        final String leak;
        final long date;
        final Map<String, Boolean> solvedBy = new ConcurrentHashMap<>();

        Breach(String leak, long date) {
            this.leak = leak;
            this.date = date;
        }
    }

    /** account -> monitored address -> state */
    private final Map<String, Map<String, Monitored>> inventories = new ConcurrentHashMap<>();
    /** address -> breaches it appears in */
    private final Map<String, List<Breach>> breaches = new ConcurrentHashMap<>();

    void addBreach(String email, String leak, long date) {
        breaches.computeIfAbsent(normal(email), e -> new ArrayList<>()).add(new Breach(leak, date));
    }

    /** The validation code last mailed to the address for the account, or null. */
    String validationCode(String account, String email) {
        Monitored monitored = inventory(account).get(normal(email));
        return monitored == null ? null : monitored.code;
    }

    Object answer(String account, String method, JSONObject params) throws CloudStandIn.RpcError, JSONException {
        Map<String, Monitored> inventory = inventory(account);
        String email = normal(params.optString("email"));
        switch (method) {
            case "add": {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new CloudStandIn.RpcError(32602, "invalid_parameter: email");
                }
                if (inventory.containsKey(email)) {
                    throw new CloudStandIn.RpcError(39121, "email already monitored");
                }
                if (inventory.size() >= INVENTORY_LIMIT) {
                    throw new CloudStandIn.RpcError(39120, "monitoring limit reached");
                }
                Monitored monitored = new Monitored();
                monitored.code = newCode();
                inventory.put(email, monitored);
                return ok();
            }
            case "validate": {
                Monitored monitored = inventory.get(email);
                if (monitored == null || monitored.code == null || !monitored.code.equals(params.optString("code"))) {
                    throw new CloudStandIn.RpcError(39140, "invalid email/code pair");
                }
                monitored.validated = true;
                monitored.code = null;
                return ok();
            }
            case "resend_validation": {
                Monitored monitored = inventory.get(email);
                if (monitored == null) {
                    throw new CloudStandIn.RpcError(39151, "email not found");
                }
                monitored.code = newCode();
                return ok();
            }
            case "remove":
                if (inventory.remove(email) == null) {
                    throw new CloudStandIn.RpcError(39151, "email not found");
                }
                return ok();
            case "list": {
                JSONArray listed = new JSONArray();
                for (Map.Entry<String, Monitored> entry : inventory.entrySet()) {
                    listed.put(new JSONObject().put("email", entry.getKey())
                            .put("state", entry.getValue().validated ? "validated" : "pending"));
                }
                return new JSONObject().put("inventory", listed)
                        .put("summary", summary(account, inventory))
                        .put("inventory_limit", INVENTORY_LIMIT)
                        .put("scan_limit", SCAN_LIMIT);
            }
            case "check":
                return ok().put("summary", summary(account, inventory));
            case "discard": {
                Breach breach = find(email, params.optString("leak"), params.optLong("date"));
                if (breach == null || !inventory.containsKey(email)) {
                    throw new CloudStandIn.RpcError(163, "leak not found");
                }
                breach.solvedBy.put(account, params.optInt("undo_solved_leak", 0) != 1);
                return ok();
            }
            default:
                throw new CloudStandIn.RpcError(-32601, "method not found: connect/overflow " + method);
        }
    }

    private Map<String, Monitored> inventory(String account) {
        return inventories.computeIfAbsent(account, a -> new LinkedHashMap<>());
    }

    /** The breaches of the account's validated addresses. */
    private JSONArray summary(String account, Map<String, Monitored> inventory) throws JSONException {
        JSONArray summary = new JSONArray();
        for (Map.Entry<String, Monitored> entry : inventory.entrySet()) {
            if (!entry.getValue().validated) {
                continue;
            }
            for (Breach breach : breaches.getOrDefault(entry.getKey(), new ArrayList<>())) {
                summary.put(new JSONObject().put("email", entry.getKey())
                        .put("leak", breach.leak)
                        .put("date", breach.date)
                        .put("solved", Boolean.TRUE.equals(breach.solvedBy.get(account)) ? 1 : 0));
            }
        }
        return summary;
    }

    private Breach find(String email, String leak, long date) {
        for (Breach breach : breaches.getOrDefault(email, new ArrayList<>())) {
            if (breach.leak.equals(leak) && breach.date == date) {
                return breach;
            }
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0);
    }

    private static String newCode() {
        return String.format(Locale.ROOT, "%06d", ThreadLocalRandom.current().nextInt(1000000));
    }

    private static String normal(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }
}
