package settings;

import go.Seq;

import java.util.Arrays;

public final class TunMode implements Seq.Proxy {
    static {
        // Runs once at class load, before any constructor or native method of this class.
        Settings.touch();
    }

    private final int refnum;

    private static native int __NewTunMode(long dNSMode, long blockMode, long ptMode);

    public TunMode(long dNSMode, long blockMode, long ptMode) {
        // The Go side creates the object, and trackGoRef ties its reference to this proxy.
        this.refnum = __NewTunMode(dNSMode, blockMode, ptMode);
        Seq.trackGoRef(this.refnum, this);
    }

    public final native long getBlockMode();

    public final native void setBlockMode(long j);

    public final native long getDNSMode();

    public final native void setDNSMode(long j);

    public final native long getPtMode();

    public final native void setPtMode(long j);

    public native void setMode(long dNSMode, long blockMode, long ptMode);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TunMode)) {
            return false;
        }

        TunMode tunMode = (TunMode) o;
        if (this.getDNSMode() != tunMode.getDNSMode()) {
            return false;
        }
        if (this.getBlockMode() != tunMode.getBlockMode()) {
            return false;
        }
        if (this.getPtMode() != tunMode.getPtMode()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{this.getDNSMode(), this.getBlockMode(), this.getPtMode()});
    }

    @Override
    public final int incRefnum() {
        // The Go-side count is raised before the refnum is handed out.
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Output keeps a trailing comma; for example, modes 1, 0, 2 give
        // "TunMode{DNSMode:1,BlockMode:0,PtMode:2,}".
        b.append("TunMode").append("{");
        b.append("DNSMode:").append(getDNSMode()).append(",");
        b.append("BlockMode:").append(getBlockMode()).append(",");
        b.append("PtMode:").append(getPtMode()).append(",");
        return b.append("}").toString();
    }

    /**
     * Wraps an existing Go object by its refnum instead of creating one.
     */
    TunMode(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }
}
