// Stand-in for backend.DNSOpts of the tunnel library (native, not served): the options the app
// gives for one DNS query (answer IPs, transport ids, proxy id).
package backend;

public final class DNSOpts {
    private String ipcsv = "";
    private String tidcsv = "";
    private String pid = "";

    public String getIPCSV() {
        return ipcsv;
    }

    public void setIPCSV(String v) {
        ipcsv = v;
    }

    public String getTIDCSV() {
        return tidcsv;
    }

    public void setTIDCSV(String v) {
        tidcsv = v;
    }

    public String getPID() {
        return pid;
    }

    public void setPID(String v) {
        pid = v;
    }
}
