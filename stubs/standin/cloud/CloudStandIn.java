package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the product's cloud, which is not rebuilt: sign-in (partner code, partner token,
 * bootstrap token), the connect app and account calls, subscription checks, push registration,
 * the daily ping, device settings, receipt validation and the analytics (Karma) upload. It serves HTTPS on
 * https://localhost:47443, where the NIMBUS_TARGET setting and the login URL settings point, and
 * answers each JSON-RPC request from its input and what it issued before:
 * - sign-in accepts only tokens and codes this server issued (issuePartnerToken, issueAuthCode,
 *   issueBootstrapToken) and refuses any other with error -4002;
 * - a call whose connect_source user token it did not issue, or that was logged out, gets
 *   32004 (wrong credentials);
 * - every subscription check answers NO_SUBSCRIPTION and every receipt is refused: nothing here
 *   passes a licence, purchase, trial or expiry check.
 * Web protection (URL reputation, the DNS-over-HTTPS resolver where the dns_host setting points,
 * Security Center threats) is answered by WebProtection from the domains marked dangerous.
 * The links of calendar events ("lambada/android/calendar") get the URL reputation answer; breach
 * monitoring of e-mail addresses ("connect/overflow") is answered by Overflow; the family profiles,
 * the parental PIN and the profile pictures ("connect/user_info" profiles_*, "connect/settings"
 * get_one, "katastif") by Profiles.
 * The app's current offer ("connect/campaign" retrieve) is the one a test published (publishOffer).
 * Behaviour detection ("lambada": control stage, event uploads, app prescan) is answered by Lambada
 * from the apps marked anomalous.
 * One server per machine at a time: start() waits for a file lock, so concurrent test runs take
 * turns. The server's certificate is trusted by this JVM's HTTPS clients once it has started.
 */
public final class CloudStandIn {

    public static final int PORT = 47443;
    public static final String ORIGIN = "https://localhost:" + PORT;

    /** A request as the server received it: service path, JSON-RPC method, params. */
    public static final class Call {
        public final String path;
        public final String method;
        public final JSONObject params;

        Call(String path, String method, JSONObject params) {
            this.path = path;
            this.method = method;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + method + " " + params;
        }
    }

    private static CloudStandIn running;
    private static HeldCertificate certificate;

    private final HttpsServer server;
    private final RandomAccessFile lockFile;
    private final FileLock lock;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    /** partner token, auth code or bootstrap token -> account e-mail */
    private final Map<String, String> partnerTokens = new ConcurrentHashMap<>();
    private final Map<String, String> authCodes = new ConcurrentHashMap<>();
    private final Map<String, String[]> bootstrapTokens = new ConcurrentHashMap<>();
    /** user token -> account e-mail, for tokens not logged out */
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    /** (account, android id) -> device id */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** URL reputation, DNS-over-HTTPS resolver and Security Center threats. */
    private final WebProtection webProtection = new WebProtection();
    /** Breach monitoring of e-mail addresses ("connect/overflow"). */
    private final Overflow overflow = new Overflow();
    /** Behaviour detection: control stage, event uploads, app prescan. */
    private final Lambada lambada = new Lambada();
    /** Family profiles, the parental PIN and profile pictures. */
    private final Profiles profiles = new Profiles();
    /** The app's current offer ("connect/campaign" retrieve); none until a test publishes one. */
    private volatile JSONObject offer;
    /** Open issues by account/device. */
    private final Map<String, Map<Integer, JSONObject>> issues = new ConcurrentHashMap<>();

    public static synchronized CloudStandIn start() throws Exception {
        if (running == null) {
            running = new CloudStandIn();
        }
        return running;
    }

    private CloudStandIn() throws Exception {
        File lockPath = new File(System.getProperty("java.io.tmpdir"), "cloud-standin-" + PORT + ".lock");
        lockFile = new RandomAccessFile(lockPath, "rw");
        lock = lockFile.getChannel().lock();

        // One certificate for the process: HTTP clients built while an earlier server ran (and
        // kept, as Karma's is) still trust a server started again.
        if (certificate == null) {
            certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("localhost")
                    .commonName("localhost")
                    .build();
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        HandshakeCertificates clientCertificates = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate())
                .addPlatformTrustedCertificates()
                .build();
        trust(certificate, clientCertificates);

        server = bind();
        server.setHttpsConfigurator(new HttpsConfigurator(serverCertificates.sslContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The port may still be held for a moment by a server another test run just stopped (it
     * released the lock first): wait for it, up to a minute.
     */
    private static HttpsServer bind() throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            } catch (java.net.BindException e) {
                if (attempt >= 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * HttpsURLConnection takes the default socket factory; okhttp clients read the trust store
     * named by the system properties.
     */
    private static void trust(HeldCertificate certificate, HandshakeCertificates clientCertificates) throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("cloud-standin", certificate.certificate());
        File file = File.createTempFile("cloud-standin", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    public static synchronized void stopRunning() throws IOException {
        if (running != null) {
            running.server.stop(0);
            running.lock.release();
            running.lockFile.close();
            running = null;
        }
    }

    /** A partner user token for the account, accepted once by "connect/login" "connect". */
    public String issuePartnerToken(String email) {
        String token = "pt-" + UUID.randomUUID();
        partnerTokens.put(token, email);
        return token;
    }

    /** A code of the partner sign-in page, accepted once by the partner login endpoint. */
    public String issueAuthCode(String email) {
        String code = "code-" + UUID.randomUUID();
        authCodes.put(code, email);
        return code;
    }

    /** A bootstrap token that binds the app id to the account ("connect/app_bootstrap"). */
    public String issueBootstrapToken(String email, String appId) {
        String token = "bt-" + UUID.randomUUID();
        bootstrapTokens.put(token, new String[]{email, appId});
        return token;
    }

    /** Publishes the app's current offer (a page and its validity in seconds); a null url withdraws it. */
    public void publishOffer(String url, long validitySeconds) throws JSONException {
        offer = url == null ? null : new JSONObject().put("url", url).put("validity", validitySeconds);
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public List<Call> calls(String path, String method) {
        List<Call> result = new ArrayList<>();
        for (Call call : calls()) {
            if (call.path.equals(path) && call.method.equals(method)) {
                result.add(call);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        if (path.equals("dns-query")) {
            dnsQuery(exchange, path);
            return;
        }
        if (path.startsWith("katastif/upload/")) {
            String md5 = profiles.upload(path.substring("katastif/upload/".length()), exchange.getRequestBody().readAllBytes());
            calls.add(new Call(path, "", new JSONObject()));
            byte[] bytes = (md5 == null ? "{}" : "{\"md5\":\"" + md5 + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(md5 == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = read(in);
        String reply;
        int status = 200;
        try {
            if (path.equals("v2/msp/evrovio_auth")) {
                reply = partnerLogin(new JSONObject(body)).toString();
            } else if (path.equals("bdnc/config")) {
                calls.add(new Call(path, "", new JSONObject()));
                reply = new JSONObject().put("benchmarkInterval", 86400)
                        .put("servers", new JSONArray().put(ORIGIN)).toString();
            } else if (path.equals("devicemerge")) {
                calls.add(new Call(path, "", new JSONObject()));
                status = 404;
                reply = "no device to merge";
            } else if (path.equals("url/status") || path.equals("lambada/android/web_protect")
                    || path.equals("lambada/android/calendar")) {
                calls.add(new Call(path, "", new JSONObject(body)));
                reply = webProtection.urlStatus(new JSONObject(body)).toString();
            } else if (path.equals("zenlavex/url_check")) {
                calls.add(new Call(path, "", new JSONObject(body)));
                reply = webProtection.scamUrlCheck(new JSONObject(body)).toString();
            } else if (path.equals("lambada")) {
                JSONObject request = new JSONObject(body);
                calls.add(new Call(path, Lambada.kind(request), request));
                reply = lambada.answer(request).toString();
            } else if (path.equals("strongdns/config")) {
                calls.add(new Call(path, "", new JSONObject()));
                reply = webProtection.strongDnsConfig().toString();
            } else if (path.equals("lambada_app_rep_control")) {
                // the app reputation report (lambada): recorded as sent; the answer carries no settings
                calls.add(new Call(path, "", new JSONObject(body)));
                reply = new JSONObject().put("status", 0).toString();
            } else if (path.equals("karma/input")) {
                reply = karmaEvents(new JSONObject(body)).toString();
            } else {
                reply = jsonRpc(path, body).toString();
            }
        } catch (JSONException e) {
            status = 400;
            reply = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A domain (and its subdomains) the URL reputation and the DNS resolver report as dangerous. */
    public void markDangerous(String domain, String threat) {
        webProtection.markDangerous(domain, threat);
    }

    /** A breach the monitoring reports for the address (leak name, date in seconds). */
    public void addBreach(String email, String leak, long date) {
        overflow.addBreach(email, leak, date);
    }

    /** The parental PIN the cloud keeps for the account ("connect/settings" "ncc_pin"). */
    public String parentalPin(String account) {
        return profiles.pin(account);
    }

    /** The validation code the monitoring last mailed to the address for the account, or null. */
    public String validationCode(String account, String email) {
        return overflow.validationCode(account, email);
    }

    /**
     * An app the behaviour detection judges anomalous: its behaviour reports are answered with an
     * alert of the verdict (1 malware, other PUA) and behaviour type, and its prescan with the verdict.
     */
    public void markAnomalous(String packageName, int code, int type) {
        lambada.markAnomalous(packageName, code, type);
    }

    /** A host the DNS resolver answers with the given IPv4 address. */
    /** The issue ids the cloud holds for the account's device, in order. */
    public List<Integer> openIssues(String email, String deviceId) {
        Map<Integer, JSONObject> open = issues.get(email + "/" + deviceId);
        return open == null ? new ArrayList<>() : new ArrayList<>(open.keySet());
    }

    public void addHost(String domain, String ip) {
        webProtection.addHost(domain, ip);
    }

    /** DNS-over-HTTPS (RFC 8484 POST): the query and answer are DNS messages. */
    private void dnsQuery(HttpExchange exchange, String path) throws IOException {
        String deviceId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("device_id=")) {
                deviceId = java.net.URLDecoder.decode(pair.substring(10), StandardCharsets.UTF_8.name());
            }
        }
        byte[] wire = exchange.getRequestBody().readAllBytes();
        byte[] answer = webProtection.dnsQuery(wire, deviceId);
        try {
            calls.add(new Call(path, "", new JSONObject().put("device_id", deviceId)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/dns-message");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject partnerLogin(JSONObject request) throws JSONException {
        calls.add(new Call("v2/msp/evrovio_auth", "", request));
        String email = authCodes.remove(request.optString("code"));
        if (email == null) {
            return new JSONObject().put("error", error(-4002, "unknown code"));
        }
        return new JSONObject().put("user_token", issuePartnerToken(email));
    }

    private JSONObject jsonRpc(String path, String body) throws JSONException {
        JSONObject request = new JSONObject(body);
        String method = request.optString("method");
        JSONObject params = request.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        calls.add(new Call(path, method, params));
        JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
        try {
            return reply.put("result", answer(path, method, params));
        } catch (RpcError e) {
            return reply.put("error", error(e.code, e.getMessage()));
        }
    }

    /**
     * The analytics upload ("addJsonEvent"): each event needs an event_name and an event_time, and
     * the batch needs common_fields with a sensor_name. Accepted events get ids; rejected ones come
     * back in the error's events_error with the reason, so the client keeps them for a retry.
     */
    private JSONObject karmaEvents(JSONObject request) throws JSONException {
        String method = request.optString("method");
        JSONObject params = request.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        calls.add(new Call("karma/input", method, params));
        JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
        if (!method.equals("addJsonEvent")) {
            return reply.put("error", error(-32601, "method not found: karma/input " + method));
        }
        JSONObject common = params.optJSONObject("common_fields");
        if (common == null || common.optString("sensor_name").isEmpty()) {
            return reply.put("error", error(-32602, "common_fields.sensor_name is missing"));
        }
        JSONArray data = params.optJSONArray("data");
        JSONArray ids = new JSONArray();
        JSONArray rejected = new JSONArray();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject event = data.optJSONObject(i);
            String reason = event == null ? "not an object"
                    : event.optString("event_name").isEmpty() ? "event_name is missing"
                    : !(event.opt("event_time") instanceof Number) ? "event_time is missing" : null;
            if (reason == null) {
                ids.put("ev-" + UUID.randomUUID());
            } else {
                rejected.put(new JSONObject().put("event", event == null ? data.opt(i) : event).put("error", reason));
            }
        }
        if (rejected.length() > 0) {
            return reply.put("error", error(-32000, "events rejected").put("data", new JSONObject()
                    .put("events_ok", new JSONObject().put("total", ids.length()))
                    .put("events_error", rejected)));
        }
        return reply.put("result", new JSONObject().put("ids", ids).put("total", ids.length()));
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The account of the request's connect_source user token. */
    private String account(JSONObject params) throws RpcError {
        JSONObject source = params.optJSONObject("connect_source");
        String email = source == null ? null : userTokens.get(source.optString("user_token"));
        if (email == null) {
            throw new RpcError(32004, "invalid user token");
        }
        return email;
    }

    private String newUserToken(String email) {
        String token = "ut-" + UUID.randomUUID();
        userTokens.put(token, email);
        return token;
    }

    private Object answer(String path, String method, JSONObject params) throws RpcError, JSONException {
        switch (path + " " + method) {
            case "connect/login connect": {
                String email = partnerTokens.remove(params.optString("partner_user_token"));
                if (email == null) {
                    throw new RpcError(-4002, "invalid partner user token");
                }
                return new JSONObject().put("user_token", newUserToken(email));
            }
            case "connect/app_bootstrap retrieve": {
                String[] bound = bootstrapTokens.remove(params.optString("bootstrap_token"));
                if (bound == null) {
                    throw new RpcError(-4002, "invalid bootstrap token");
                }
                return new JSONObject().put("format_version", "1.0")
                        .put("app_id", bound[1])
                        .put("user_token", newUserToken(bound[0]));
            }
            case "connect/connect connect_app": {
                String email = userTokens.get(params.optString("user_token"));
                if (email == null) {
                    throw new RpcError(32004, "invalid user token");
                }
                JSONObject device = params.optJSONObject("device");
                String key = email + "/" + (device == null ? "" : device.optString("androidid"));
                String deviceId = devices.computeIfAbsent(key, k -> "dev-" + UUID.randomUUID());
                return new JSONObject().put("device_id", deviceId);
            }
            case "connect/login logout": {
                account(params);
                userTokens.remove(params.getJSONObject("connect_source").optString("user_token"));
                return new JSONObject().put("status", "ok");
            }
            case "connect/app_mgmt report_app_state":
                account(params);
                return new JSONObject().put("status", "ok");
            case "connect/user_info getInfo": {
                String email = account(params);
                String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
                return new JSONObject().put("email", email)
                        .put("firstname", name)
                        .put("lastname", "")
                        .put("fingerprint", Integer.toHexString(email.hashCode()))
                        .put("type", "personal")
                        .put("user_status", "active")
                        .put("groups", new JSONArray())
                        .put("current_context_id", "ctx-" + name)
                        .put("primary_context_id", "ctx-" + name);
            }
            case "connect/user_info profiles_list":
            case "connect/user_info profiles_create":
            case "connect/user_info profiles_get":
            case "connect/user_info profiles_set":
            case "connect/user_info profiles_rm":
                // the family profiles of the account, its parental PIN and their pictures
                return profiles.userInfo(account(params), method, params);
            case "connect/settings get_one":
                return profiles.setting(account(params), params);
            case "katastif/manager add":
                account(params);
                return profiles.addPicture(params);
            case "connect/subscription check":
                account(params);
                return new JSONObject().put("status", 1)
                        .put("reason", "NO_SUBSCRIPTION")
                        .put("server_time", System.currentTimeMillis() / 1000);
            case "connect/subscription redeem":
                // activation codes (licence keys); this stand-in issues none, so every code is refused
                account(params);
                if (params.optString("redeem_code").isEmpty()) {
                    throw new RpcError(-32602, "redeem_code is required");
                }
                return new JSONObject().put("status", 1).put("reason", "INVALID_CODE");
            case "connect/subscription remove_device":
                account(params);
                return new JSONObject().put("status", 0);
            case "connect/push register":
                account(params);
                return new JSONObject().put("status", "registration completed")
                        .put("push_id", "push-" + UUID.randomUUID());
            case "connect/push unregister":
                account(params);
                return new JSONObject().put("status", "unregister completed");
            case "connect/ping ping":
                account(params);
                return new JSONObject().put("status", "ok");
            case "connect/settings set_one":
                // the anti-theft state the app reports (setting_name, setting_value)
                account(params);
                if (params.optString("setting_name").isEmpty() || !params.has("setting_value")) {
                    throw new RpcError(-32602, "setting_name and setting_value are required");
                }
                return new JSONObject().put("status", "ok");
            case "connect/antitheft_mgmt report_location":
            case "connect/antitheft_mgmt report_lock_status":
            case "connect/antitheft_mgmt report_wipe_status":
                // the results of the remote locate, lock and wipe commands
                account(params);
                return new JSONObject().put("status", "ok");
            case "connect/default_app_settings getDefaults":
                return new JSONObject().put("url", ORIGIN + "/devicemerge")
                        .put("enabled", true)
                        .put("subscription_bundles", new JSONArray())
                        .put("retry", 15)
                        .put("periodic_check", 24);
            case "connect/download_agent get_share_link": {
                // a link that installs the app on another device of the account, valid 48 hours
                String email = account(params);
                return new JSONObject()
                        .put("link", ORIGIN + "/install/" + Integer.toHexString(email.hashCode())
                                + "?type=" + params.optString("type", "production"))
                        .put("validity", 48 * 3600);
            }
            case "connect/app_mgmt report_scanned_urls": {
                // the hourly counts of scanned URLs; each needs a day, an hour and a count
                account(params);
                JSONArray counts = params.optJSONArray("scanned_urls");
                if (counts == null) {
                    throw new RpcError(-32602, "scanned_urls is required");
                }
                int total = 0;
                for (int i = 0; i < counts.length(); i++) {
                    JSONObject entry = counts.optJSONObject(i);
                    if (entry == null || !entry.optString("date").matches("\\d{4}-\\d{2}-\\d{2}")
                            || entry.optInt("hour", -1) < 0 || entry.optInt("hour", -1) > 23 || entry.optInt("count", -1) < 0) {
                        throw new RpcError(-32602, "scanned_urls[" + i + "] needs date, hour and count");
                    }
                    total += entry.getInt("count");
                }
                return new JSONObject().put("status", "ok").put("total", total);
            }
            case "connect/issues_mgmt add":
            case "connect/issues_mgmt remove":
            case "connect/issues_mgmt set": {
                // the device's open issues (ids with priority and status) the account's portal lists
                String key = account(params) + "/" + params.getJSONObject("connect_source").optString("device_id");
                JSONArray given = params.optJSONArray("issues");
                if (given == null) {
                    throw new RpcError(-32602, "issues is required");
                }
                Map<Integer, JSONObject> open = issues.computeIfAbsent(key, k -> new java.util.TreeMap<>());
                if (method.equals("set")) {
                    open.clear();
                }
                for (int i = 0; i < given.length(); i++) {
                    if (method.equals("remove")) {
                        open.remove(given.getInt(i));
                    } else {
                        JSONObject issue = given.getJSONObject(i);
                        open.put(issue.getInt("issue_id"), issue);
                    }
                }
                return new JSONObject().put("status", 0);
            }
            case "connect/campaign retrieve": {
                // the app's current offer: the one a test published, if any
                account(params);
                JSONObject current = offer;
                return current == null ? new JSONObject() : new JSONObject().put("offer", current);
            }
            case "connect/subscriptions_google android_subscription":
                account(params);
                throw new RpcError(-32000, "receipt not valid");
            default:
                if (path.equals("connect/overflow")) {
                    return overflow.answer(account(params), method, params);
                }
                if (path.equals("connect/seccenter")) {
                    account(params);
                    Object result = webProtection.seccenter(method, params);
                    if (result != null) {
                        return result;
                    }
                }
                throw new RpcError(-32601, "method not found: " + path + " " + method);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
