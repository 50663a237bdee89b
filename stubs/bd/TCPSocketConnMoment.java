// Stand-in for bd.TCPSocketConnMoment of the tunnel library (native, not served): when a TCP
// socket to a remote address opened or closed.
package bd;

public final class TCPSocketConnMoment {
    private final String remoteAddr;
    private final long moment;

    public TCPSocketConnMoment(String remoteAddr, long moment) {
        this.remoteAddr = remoteAddr;
        this.moment = moment;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public long getMoment() {
        return moment;
    }

    @Override
    public String toString() {
        return "TCPSocketConnMoment{" + remoteAddr + " at " + moment + "}";
    }
}
