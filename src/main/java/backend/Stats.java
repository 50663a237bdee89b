/*
 * Exposes connection counters for one address as a proxy to a Go object: the Java side keeps only
 * the refnum handle, and each accessor is a native call into Go. Construction either adopts a
 * handle from the bridge or allocates a new Go record through __New. equals, hashCode and toString
 * read all nine fields, Addr included, live through those accessors.
 */
package backend;

import go.Seq;

import java.util.Arrays;

public final class Stats implements Seq.Proxy {
    static {
        Backend.touch();
    }

    /**
     * Go-side handle; it is final and registered with Seq in both constructors.
     */
    private final int refnum;

    /**
     * Wraps a handle handed over by the bridge without creating a new Go object.
     */
    Stats(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public final native long getRx();

    public final native void setRx(long v);

    public final native long getTx();

    public final native void setTx(long v);

    public final native long getErrRx();

    public final native void setErrRx(long v);

    public final native long getErrTx();

    public final native void setErrTx(long v);

    public final native long getLastRx();

    public final native void setLastRx(long v);

    public final native long getLastTx();

    public final native void setLastTx(long v);

    public final native long getLastOK();

    public final native void setLastOK(long v);

    public final native long getSince();

    public final native void setSince(long v);

    /**
     * Value equality over nine fields. Addr comes first and is compared with equals, with null
     * equal only to null; the eight long counters follow and are compared with ==. It returns at
     * the first difference: with equal Addr and Rx values of 5 and 6, it stops after the second
     * pair of reads.
     */
    @Override
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof Stats)) {
            return false;
        }
        final Stats proxy = (Stats) o;
        {
            String v1 = getAddr();
            String v2 = proxy.getAddr();
            if ((v1 == null) ? (v2 != null) : !v1.equals(v2)) {
                return false;
            }
        }
        {
            long v1 = getRx();
            long v2 = proxy.getRx();
            if (v1 != v2) {
                return false;
            }
        }
        {
            long v1 = getTx();
            long v2 = proxy.getTx();
            if (v1 != v2) {
                return false;
            }
        }
        {
            long v1 = getErrRx();
            long v2 = proxy.getErrRx();
            if (v1 != v2) {
                return false;
            }
        }
        {
            long v1 = getErrTx();
            long v2 = proxy.getErrTx();
            if (v1 != v2) {
                return false;
            }
        }
        {
            long v1 = getLastRx();
            long v2 = proxy.getLastRx();
            if (v1 != v2) {
                return false;
            }
        }
        {
            long v1 = getLastTx();
            long v2 = proxy.getLastTx();
            if (v1 != v2) {
                return false;
            }
        }
        {
            long v1 = getLastOK();
            long v2 = proxy.getLastOK();
            if (v1 != v2) {
                return false;
            }
        }
        {
            long v1 = getSince();
            long v2 = proxy.getSince();
            if (v1 != v2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the nine fields in the order equals checks them, so records that compare equal get
     * the same hash.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{
                getAddr(),
                getRx(),
                getTx(),
                getErrRx(),
                getErrTx(),
                getLastRx(),
                getLastTx(),
                getLastOK(),
                getSince()
        });
    }

    /**
     * Takes an extra Go-side reference on the handle and returns it, for handing the proxy back to
     * Go.
     */
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Uses the same field order and leaves a trailing comma before the closing brace, for example
     * Stats{Addr:x,Rx:1,...,Since:0,}.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Stats").append("{");
        b.append("Addr:").append(getAddr()).append(",");
        b.append("Rx:").append(getRx()).append(",");
        b.append("Tx:").append(getTx()).append(",");
        b.append("ErrRx:").append(getErrRx()).append(",");
        b.append("ErrTx:").append(getErrTx()).append(",");
        b.append("LastRx:").append(getLastRx()).append(",");
        b.append("LastTx:").append(getLastTx()).append(",");
        b.append("LastOK:").append(getLastOK()).append(",");
        b.append("Since:").append(getSince()).append(",");
        return b.append("}").toString();
    }

    /**
     * The Addr accessors sit below toString, but equals, hashCode and toString use them like every
     * other field.
     */
    public final native String getAddr();

    public final native void setAddr(String v);

    /**
     * Allocates a new Go record and tracks its handle with Seq.
     */
    public Stats() {
        refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

}
