// Stand-in for intra.Mark of the tunnel library (native, not served): the app's verdict on a flow
// (proxy id "Block" or "Base", connection id).
package intra;

public final class Mark {
    private String pid = "";
    private String cid = "";

    public String getPID() {
        return pid;
    }

    public void setPID(String v) {
        pid = v;
    }

    public String getCID() {
        return cid;
    }

    public void setCID(String v) {
        cid = v;
    }
}
