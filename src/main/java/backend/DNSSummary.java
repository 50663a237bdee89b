/*
 * Wraps a DNS query record that lives on the Go side of a Seq bridge. The Java object holds only
 * the integer handle refnum, and every getter and setter is a native call that reads or writes the
 * Go object's field. An instance either adopts a handle supplied by the bridge through the
 * package-private constructor, or asks Go for a fresh record through __New. equals, hashCode and
 * toString are built from the getters, so they show the Go-side values at the moment of the call.
 */
package backend;

import go.Seq;

import java.util.Arrays;

public final class DNSSummary implements Seq.Proxy {
    static {
        Backend.touch();
    }

    /**
     * Handle of the Go object this proxy stands for; it is fixed for the life of the proxy and
     * passed to Seq for reference tracking.
     */
    private final int refnum;

    /**
     * Adopts an existing Go object by handle and registers the pairing of handle and proxy with
     * Seq, without allocating anything on the Go side.
     */
    DNSSummary(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Each accessor crosses into native code on every call and nothing is cached in Java, so two
     * reads in a row can see a value changed in between.
     */
    public final native String getType();

    public final native void setType(String v);

    public final native String getID();

    public final native void setID(String v);

    public final native double getLatency();

    public final native void setLatency(double v);

    public final native String getQName();

    public final native void setQName(String v);

    public final native long getQType();

    public final native void setQType(long v);

    public final native String getRData();

    public final native void setRData(String v);

    public final native long getRCode();

    public final native void setRCode(long v);

    public final native long getRTtl();

    public final native void setRTtl(long v);

    public final native String getServer();

    public final native void setServer(String v);

    public final native String getRelayServer();

    public final native void setRelayServer(String v);

    public final native long getStatus();

    public final native void setStatus(long v);

    public final native String getBlocklists();

    public final native void setBlocklists(String v);

    public final native boolean getUpstreamBlocks();

    public final native void setUpstreamBlocks(boolean v);

    public final native String getMsg();

    public final native void setMsg(String v);

    public final native String getRegion();

    public final native void setRegion(String v);

    /**
     * Compares field values, not handles: proxies for two distinct Go objects are equal when all
     * 15 fields match. Strings use equals, with null matching only null, and numbers and the flag
     * use ==. It returns at the first mismatch, so at most 30 native getter calls are made.
     */
    @Override
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof DNSSummary)) {
            return false;
        }
        final DNSSummary proxy = (DNSSummary) o;
        {
            String v1 = getType();
            String v2 = proxy.getType();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        {
            String v1 = getID();
            String v2 = proxy.getID();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        {
            // Latency is compared with ==, so 0.0 and -0.0 count as equal, and a NaN latency makes
            // the record unequal even to itself.
            double v1 = getLatency();
            double v2 = proxy.getLatency();
            if (v1 != v2) {
                return false;
            }
        }
        {
            String v1 = getQName();
            String v2 = proxy.getQName();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        {
            long v1 = getQType();
            long v2 = proxy.getQType();
            if (v1 != v2) {
                return false;
            }
        }
        {
            String v1 = getRData();
            String v2 = proxy.getRData();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        {
            long v1 = getRCode();
            long v2 = proxy.getRCode();
            if (v1 != v2) {
                return false;
            }
        }
        {
            long v1 = getRTtl();
            long v2 = proxy.getRTtl();
            if (v1 != v2) {
                return false;
            }
        }
        {
            String v1 = getServer();
            String v2 = proxy.getServer();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        {
            String v1 = getRelayServer();
            String v2 = proxy.getRelayServer();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        {
            long v1 = getStatus();
            long v2 = proxy.getStatus();
            if (v1 != v2) {
                return false;
            }
        }
        {
            String v1 = getBlocklists();
            String v2 = proxy.getBlocklists();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        {
            boolean v1 = getUpstreamBlocks();
            boolean v2 = proxy.getUpstreamBlocks();
            if (v1 != v2) {
                return false;
            }
        }
        {
            String v1 = getMsg();
            String v2 = proxy.getMsg();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        {
            String v1 = getRegion();
            String v2 = proxy.getRegion();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the same 15 fields in the order equals checks them, boxing the primitives into an
     * Object array for Arrays.hashCode; every call reads each field again through native code.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{
                getType(),
                getID(),
                getLatency(),
                getQName(),
                getQType(),
                getRData(),
                getRCode(),
                getRTtl(),
                getServer(),
                getRelayServer(),
                getStatus(),
                getBlocklists(),
                getUpstreamBlocks(),
                getMsg(),
                getRegion()
        });
    }

    /**
     * Adds a Go-side reference for this handle through Seq and returns the handle, for passing the
     * proxy back into Go.
     */
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Lists Name:value pairs in field order, with a comma after every entry including the last,
     * for example DNSSummary{Type:A,...,Region:eu,}; null strings print as null.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DNSSummary").append("{");
        b.append("Type:").append(getType()).append(",");
        b.append("ID:").append(getID()).append(",");
        b.append("Latency:").append(getLatency()).append(",");
        b.append("QName:").append(getQName()).append(",");
        b.append("QType:").append(getQType()).append(",");
        b.append("RData:").append(getRData()).append(",");
        b.append("RCode:").append(getRCode()).append(",");
        b.append("RTtl:").append(getRTtl()).append(",");
        b.append("Server:").append(getServer()).append(",");
        b.append("RelayServer:").append(getRelayServer()).append(",");
        b.append("Status:").append(getStatus()).append(",");
        b.append("Blocklists:").append(getBlocklists()).append(",");
        b.append("UpstreamBlocks:").append(getUpstreamBlocks()).append(",");
        b.append("Msg:").append(getMsg()).append(",");
        b.append("Region:").append(getRegion()).append(",");
        return b.append("}").toString();
    }

    public native String str();

    /**
     * Asks the Go side for a new record through __New, then registers the handle the same way the
     * adopting constructor does.
     */
    public DNSSummary() {
        refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

}
