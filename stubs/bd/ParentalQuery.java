// Stand-in for bd.ParentalQuery of the tunnel library (native, not served): one DNS query as the
// library hands it to the app (domain, cached IPs, and for a blocked domain the resolver's verdict
// fields, each as the raw text the DNS-over-HTTPS server sent).
package bd;

public final class ParentalQuery {
    private byte[] domain;
    private byte[] ips;
    private byte[] decisionMaker;
    private byte[] blockedReason;
    private byte[] status;
    private byte[] categories;
    private boolean onFallback;
    private boolean isIPv6;

    public byte[] getDomain() {
        return domain;
    }

    public void setDomain(byte[] v) {
        domain = v;
    }

    public byte[] getIPs() {
        return ips;
    }

    public void setIPs(byte[] v) {
        ips = v;
    }

    public byte[] getDecisionMaker() {
        return decisionMaker;
    }

    public void setDecisionMaker(byte[] v) {
        decisionMaker = v;
    }

    public long getDecisionMakerLen() {
        return decisionMaker == null ? 0 : decisionMaker.length;
    }

    public byte[] getBlockedReason() {
        return blockedReason;
    }

    public void setBlockedReason(byte[] v) {
        blockedReason = v;
    }

    public long getBlockedReasonLen() {
        return blockedReason == null ? 0 : blockedReason.length;
    }

    public byte[] getStatus() {
        return status;
    }

    public void setStatus(byte[] v) {
        status = v;
    }

    public long getStatusLen() {
        return status == null ? 0 : status.length;
    }

    public byte[] getCategories() {
        return categories;
    }

    public void setCategories(byte[] v) {
        categories = v;
    }

    public long getCategoriesLen() {
        return categories == null ? 0 : categories.length;
    }

    public boolean getOnFallback() {
        return onFallback;
    }

    public void setOnFallback(boolean v) {
        onFallback = v;
    }

    public boolean getIsIPv6() {
        return isIPv6;
    }

    public void setIsIPv6(boolean v) {
        isIPv6 = v;
    }
}
