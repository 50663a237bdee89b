package standin.cloud;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

/**
 * The web protection side of the cloud stand-in (CloudStandIn), answering from the threats and
 * hosts it was told about (markDangerous, addHost) and what it saw since:
 * - URL reputation ("url/status", "lambada/android/web_protect"): status_code 1 with the threat as
 *   status_message for a URL whose host is (a subdomain of) a dangerous domain, else 0;
 * - the DNS-over-HTTPS resolver ("dns-query", RFC 8484 POST): a known host's A record, NXDOMAIN
 *   for an unknown one; for a dangerous domain the answer also carries the resolver's verdict as a
 *   TXT record in the additional section ("decision:<hex>", "status:<hex of the threat flags>"), the
 *   form the tunnel library reads, and the block is kept as a host threat of the querying device;
 * - the scam-alert URL check ("zenlavex/url_check", scamUrlCheck);
 * - the strong-DNS configuration ("strongdns/config"): this server as the only resolver;
 * - Security Center ("connect/seccenter"): reported threats are kept; get_threats_v2,
 *   retrieve_scan_report and list_top_categories answer from the kept threats.
 */
final class WebProtection {
    /** Threat flags of the resolver's verdict, by threat name. */
    private static final String[] FLAGS = {"malware", "phishing", "fraud", "miner", "pua", "spam", "homograph", "untrusted"};

    private final Map<String, String> dangerous = new ConcurrentHashMap<>();
    private final Map<String, String> hosts = new ConcurrentHashMap<>();
    private final List<JSONObject> threats = new ArrayList<>();

    void markDangerous(String domain, String threat) {
        dangerous.put(domain.toLowerCase(Locale.ROOT), threat);
    }

    void addHost(String domain, String ip) {
        hosts.put(domain.toLowerCase(Locale.ROOT), ip);
    }

    private String threatOf(String host) {
        String name = host.toLowerCase(Locale.ROOT);
        while (!name.isEmpty()) {
            String threat = dangerous.get(name);
            if (threat != null) {
                return threat;
            }
            int dot = name.indexOf('.');
            name = dot < 0 ? "" : name.substring(dot + 1);
        }
        return null;
    }

    private static String hostOf(String url) {
        String rest = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://", "");
        int end = rest.length();
        for (char c : new char[]{'/', '?', '#', ':'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return rest.substring(0, end);
    }

    JSONObject urlStatus(JSONObject request) throws JSONException {
        String threat = threatOf(hostOf(request.optString("url")));
        JSONObject reply = new JSONObject().put("categories", new JSONArray()).put("domain_grey", false);
        if (threat == null) {
            return reply.put("status_code", 0);
        }
        return reply.put("status_code", 1).put("status_message", threat);
    }

    /**
     * The scam-alert URL check ("zenlavex/url_check"): status_code 1 with the threat in the
     * status_message array for a link on a dangerous domain, else 0; an id for the check; the
     * category of the app the link came through, by the link's source.
     */
    JSONObject scamUrlCheck(JSONObject request) throws JSONException {
        String threat = threatOf(hostOf(request.optString("url")));
        String source = request.optString("source");
        JSONObject reply = new JSONObject().put("_id", "chk-" + UUID.randomUUID())
                .put("categories", new JSONArray()).put("domain_grey", false);
        if (source.startsWith("SMS_")) {
            reply.put("app_category", "SMS App");
        } else if (source.startsWith("SOCIAL_MEDIA_UI_")) {
            reply.put("app_category", "Messaging");
        }
        if (threat == null) {
            return reply.put("status_code", 0);
        }
        return reply.put("status_code", 1).put("status_message", new JSONArray().put(threat));
    }

    JSONObject strongDnsConfig() throws JSONException {
        return new JSONObject()
                .put("strongdns", true)
                .put("servers", new JSONArray().put(new JSONObject()
                        .put("types", new JSONArray().put("doh"))
                        .put("ports", new JSONArray().put(CloudStandIn.PORT))
                        .put("address", InetAddress.getLoopbackAddress().getHostAddress())))
                .put("benchmark", new JSONArray().put("localhost:" + CloudStandIn.PORT))
                .put("benchmark_interval", 3600);
    }

    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            out.append(String.format(Locale.ROOT, "%02x", b));
        }
        return out.toString();
    }

    byte[] dnsQuery(byte[] wire, String deviceId) throws IOException {
        Message query = new Message(wire);
        Record question = query.getQuestion();
        Message reply = new Message(query.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.RA);
        reply.addRecord(question, Section.QUESTION);
        String domain = question.getName().toString(true).toLowerCase(Locale.ROOT);
        String ip = hosts.get(domain);
        if (ip != null && question.getType() == Type.A) {
            reply.addRecord(new ARecord(question.getName(), DClass.IN, 300, InetAddress.getByName(ip)), Section.ANSWER);
        }
        String threat = threatOf(domain);
        if (threat != null) {
            int flags = 0;
            for (int i = 0; i < FLAGS.length; i++) {
                if (threat.contains(FLAGS[i])) {
                    flags |= 1 << i;
                }
            }
            List<String> verdict = new ArrayList<>();
            verdict.add("decision:" + hex(threat));
            verdict.add("status:" + hex(Integer.toString(flags)));
            reply.addRecord(new TXTRecord(question.getName(), DClass.IN, 0, verdict), Section.ADDITIONAL);
            try {
                keep(new JSONObject().put("object_type", "host").put("object", domain).put("threat", threat)
                        .put("threat_type", "web").put("blocked", 1).put("device_id", deviceId)
                        .put("timestamp", System.currentTimeMillis()));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (ip == null) {
            reply.getHeader().setRcode(Rcode.NXDOMAIN);
        }
        return reply.toWire();
    }

    private void keep(JSONObject threat) {
        synchronized (threats) {
            threats.add(threat);
        }
    }

    private List<JSONObject> kept() {
        synchronized (threats) {
            return new ArrayList<>(threats);
        }
    }

    Object seccenter(String method, JSONObject params) throws JSONException {
        switch (method) {
            case "report_malware": {
                JSONArray reported = params.optJSONArray("threats");
                for (int i = 0; reported != null && i < reported.length(); i++) {
                    keep(reported.getJSONObject(i));
                }
                return new JSONObject().put("status", 0);
            }
            case "get_threats_v2": {
                JSONArray result = new JSONArray();
                int count = params.optInt("count", Integer.MAX_VALUE);
                String type = params.optString("object_type", null);
                for (JSONObject threat : kept()) {
                    if (result.length() < count && (type == null || type.equals(threat.optString("object_type")))) {
                        result.put(threat);
                    }
                }
                return result;
            }
            case "retrieve_scan_report": {
                int blocked = 0;
                for (JSONObject threat : kept()) {
                    blocked += threat.optInt("blocked", 0);
                }
                return new JSONObject().put("threats", kept().size()).put("blocked", blocked);
            }
            case "list_top_categories":
                return new JSONArray();
            default:
                return null;
        }
    }
}
