// Stand-in for intra.Tunnel of the tunnel library (native, not served): see intra.Intra. query()
// is how a caller plays an app sending a DNS query to the tunnel's fake DNS address.
package intra;

import backend.DNSOpts;
import backend.DNSResolver;
import bd.ParentalQuery;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

public final class Tunnel {
    private static final MediaType DNS_MESSAGE = MediaType.get("application/dns-message");

    private final long fd;
    private final long mtu;
    private final String fakeDns;
    private final DefaultDNS dns;
    private final Bridge bridge;
    private final DNSResolver resolver = new DNSResolver();
    private final Map<String, String> transports = new ConcurrentHashMap<>();
    private volatile boolean connected = true;
    private volatile OkHttpClient client;
    private String pcap = "";
    private long route;
    private long dnsMode;
    private long blockMode;
    private long ptMode;

    Tunnel(long fd, long mtu, String fakeDns, DefaultDNS dns, Bridge bridge) {
        this.fd = fd;
        this.mtu = mtu;
        this.fakeDns = fakeDns;
        this.dns = dns;
        this.bridge = bridge;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            Intra.disconnected(this);
            bridge.onDNSStopped();
        }
    }

    public DNSResolver getResolver() throws Exception {
        if (!connected) {
            throw new Exception("tunnel not connected");
        }
        return resolver;
    }

    public void setPcap(String output) throws Exception {
        pcap = output;
    }

    public void setRoute(long ipVersion) throws Exception {
        route = ipVersion;
    }

    public void setTunMode(long dnsMode, long blockMode, long ptMode) {
        this.dnsMode = dnsMode;
        this.blockMode = blockMode;
        this.ptMode = ptMode;
    }

    public String getFakeDns() {
        return fakeDns;
    }

    void addTransport(String id, String url) {
        transports.put(id, url);
        bridge.onDNSAdded(id);
    }

    void setDefaultUrl(String url) {
        dns.url = url;
    }

    /**
     * Answers one DNS query (wire format) sent into the tunnel: the app picks the transport
     * (Bridge.onQuery), the query goes to that DNS-over-HTTPS url, and the resolver's verdict is
     * enforced.
     */
    public byte[] query(byte[] wire) throws IOException {
        if (!connected) {
            throw new IOException("tunnel not connected");
        }
        Message request = new Message(wire);
        Record question = request.getQuestion();
        if (question == null) {
            throw new IOException("no question");
        }
        String fqdn = question.getName().toString();
        String domain = question.getName().toString(true);

        DNSOpts opts = bridge.onQuery(fqdn, question.getType());
        String url = null;
        if (opts != null && opts.getTIDCSV() != null) {
            url = transports.get(opts.getTIDCSV().split(",")[0]);
        }
        if (url == null) {
            url = dns.url;
        }

        Message answer = post(url, request);
        TXTRecord verdict = verdict(answer, question);
        if (verdict == null) {
            return answer.toWire();
        }
        answer.removeRecord(verdict, Section.ADDITIONAL);
        if (dns.urls != null && dns.urls.isWhitelisted(domain)) {
            return answer.toWire();
        }
        if (dns.events != null) {
            dns.events.onBlockDomain(blocked(domain, question.getType() == Type.AAAA, verdict));
        }
        return sinkhole(request, question).toWire();
    }

    private Message post(String url, Message request) throws IOException {
        OkHttpClient http = client;
        if (http == null) {
            http = new OkHttpClient();
            client = http;
        }
        Request post = new Request.Builder()
                .url(url)
                .header("Accept", "application/dns-message")
                .post(RequestBody.create(request.toWire(), DNS_MESSAGE))
                .build();
        try (Response response = http.newCall(post).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("DNS-over-HTTPS answered " + response.code());
            }
            return new Message(body.bytes());
        }
    }

    private static TXTRecord verdict(Message answer, Record question) {
        for (Record record : answer.getSection(Section.ADDITIONAL)) {
            if (record instanceof TXTRecord && record.getName().equals(question.getName())) {
                return (TXTRecord) record;
            }
        }
        return null;
    }

    private static ParentalQuery blocked(String domain, boolean ipv6, TXTRecord verdict) {
        ParentalQuery query = new ParentalQuery();
        query.setDomain(domain.getBytes(StandardCharsets.UTF_8));
        query.setIsIPv6(ipv6);
        List<String> strings = verdict.getStrings();
        for (String s : strings) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            if (s.startsWith("decision:")) {
                query.setDecisionMaker(bytes);
            } else if (s.startsWith("reason:")) {
                query.setBlockedReason(bytes);
            } else if (s.startsWith("status:")) {
                query.setStatus(bytes);
            } else if (s.startsWith("0x")) {
                query.setCategories(bytes);
            }
        }
        return query;
    }

    private static Message sinkhole(Message request, Record question) throws IOException {
        Message reply = new Message(request.getHeader().getID());
        reply.getHeader().setFlag(Flags.QR);
        reply.getHeader().setFlag(Flags.RA);
        if (request.getHeader().getFlag(Flags.RD)) {
            reply.getHeader().setFlag(Flags.RD);
        }
        reply.getHeader().setRcode(Rcode.NOERROR);
        reply.addRecord(question, Section.QUESTION);
        if (question.getType() == Type.A) {
            reply.addRecord(new ARecord(question.getName(), question.getDClass(), 60,
                    InetAddress.getByAddress(new byte[4])), Section.ANSWER);
        } else if (question.getType() == Type.AAAA) {
            reply.addRecord(new AAAARecord(question.getName(), question.getDClass(), 60,
                    InetAddress.getByAddress(new byte[16])), Section.ANSWER);
        }
        return reply;
    }
}
