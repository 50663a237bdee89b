// Stand-in for backend.DNSResolver of the tunnel library (native, not served): the tunnel's
// resolver settings (reverse-DNS translation, local blocklists).
package backend;

public final class DNSResolver {
    private boolean translate;
    private String[] rdnsLocal = new String[4];

    public void translate(boolean on) {
        translate = on;
    }

    public boolean isTranslating() {
        return translate;
    }

    public void setRdnsLocal(String dir, String filetag, String stamp, String blocklists) {
        rdnsLocal = new String[]{dir, filetag, stamp, blocklists};
    }
}
