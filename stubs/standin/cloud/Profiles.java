package standin.cloud;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the cloud's family profiles of an account ("connect/user_info" profiles_*), the
 * account's parental PIN ("connect/settings" get_one "ncc_pin") and the picture store the profile
 * pictures go to ("katastif/manager" add, then the bytes posted to the uri it gives), part of
 * CloudStandIn. Each account has its owner profile and the child profiles created for it;
 * a picture id is accepted by a profile only once its bytes were uploaded.
 * Errors: -32602 for a missing first name, birthday or profile id, 404 for an unknown profile or
 * setting, -32001 for a picture id with no uploaded picture.
 */
final class Profiles {
    /** account -> profile id -> profile (children only; the owner profile is made on listing) */
    private final Map<String, Map<String, JSONObject>> children = new ConcurrentHashMap<>();
    /** account -> parental PIN */
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    /** picture id -> md5 of the uploaded bytes (null until they arrive) */
    private final Map<String, String> pictures = new ConcurrentHashMap<>();
    private final Map<String, Boolean> registered = new ConcurrentHashMap<>();

    private Map<String, JSONObject> of(String account) {
        return children.computeIfAbsent(account, a -> new LinkedHashMap<>());
    }

    Object userInfo(String account, String method, JSONObject params) throws CloudStandIn.RpcError, JSONException {
        Map<String, JSONObject> profiles = of(account);
        synchronized (profiles) {
            switch (method) {
                case "profiles_list": {
                    JSONArray list = new JSONArray().put(new JSONObject().put("profile_id", "p-" + account.hashCode())
                            .put("email", account)
                            .put("is_owner", true));
                    for (JSONObject child : profiles.values()) {
                        list.put(child);
                    }
                    return new JSONObject().put("profiles", list);
                }
                case "profiles_create": {
                    if (params.optString("first_name").isEmpty() || !params.has("birthday")) {
                        throw new CloudStandIn.RpcError(-32602, "first_name and birthday are required");
                    }
                    String id = "p-" + UUID.randomUUID();
                    JSONObject child = new JSONObject().put("profile_id", id).put("is_owner", false)
                            .put("type", params.optString("type", "child"));
                    update(child, params);
                    profiles.put(id, child);
                    return new JSONObject().put("profile_id", id);
                }
                case "profiles_get":
                    return new JSONObject(profile(profiles, params).toString());
                case "profiles_set":
                    update(profile(profiles, params), params);
                    return new JSONObject().put("profile_id", params.getString("profile_id"));
                case "profiles_rm":
                    profiles.remove(profile(profiles, params).getString("profile_id"));
                    return new JSONObject().put("status", "ok");
                default:
                    throw new CloudStandIn.RpcError(-32601, "method not found: connect/user_info " + method);
            }
        }
    }

    private static JSONObject profile(Map<String, JSONObject> profiles, JSONObject params) throws CloudStandIn.RpcError {
        String id = params.optString("profile_id");
        if (id.isEmpty()) {
            throw new CloudStandIn.RpcError(-32602, "profile_id is required");
        }
        JSONObject profile = profiles.get(id);
        if (profile == null) {
            throw new CloudStandIn.RpcError(404, "unknown profile " + id);
        }
        return profile;
    }

    private void update(JSONObject profile, JSONObject params) throws CloudStandIn.RpcError, JSONException {
        for (String field : new String[]{"first_name", "last_name", "birthday", "profile_pic"}) {
            if (params.has(field)) {
                profile.put(field, params.get(field));
            }
        }
        if (params.has("profile_pic_id")) {
            String picture = params.getString("profile_pic_id");
            if (pictures.get(picture) == null) {
                throw new CloudStandIn.RpcError(-32001, "no picture uploaded as " + picture);
            }
            profile.put("profile_pic_id", picture);
        }
    }

    /** "connect/settings" "get_one": the account's parental PIN, four digits made once. */
    Object setting(String account, JSONObject params) throws CloudStandIn.RpcError, JSONException {
        String name = params.optString("setting_name");
        if (!name.equals("ncc_pin")) {
            throw new CloudStandIn.RpcError(404, "unknown setting " + name);
        }
        return new JSONObject().put("setting_name", name).put("setting_value", pin(account));
    }

    /** The parental PIN the account has (made on first use). */
    String pin(String account) {
        return pins.computeIfAbsent(account,
                a -> String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
    }

    /** "katastif/manager" "add": a picture id and the uri its bytes go to. */
    Object addPicture(JSONObject params) throws CloudStandIn.RpcError, JSONException {
        if (params.optString("md5").isEmpty()) {
            throw new CloudStandIn.RpcError(-32602, "md5 is required");
        }
        String id = "pic-" + UUID.randomUUID();
        registered.put(id, true);
        return new JSONObject().put("id", id).put("uri", CloudStandIn.ORIGIN + "/katastif/upload/" + id);
    }

    /** The picture's bytes, posted to the uri "add" gave: answers their md5, or null for an unknown id. */
    String upload(String id, byte[] bytes) {
        if (!registered.containsKey(id) || bytes.length == 0) {
            return null;
        }
        try {
            String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
            pictures.put(id, md5);
            return md5;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
