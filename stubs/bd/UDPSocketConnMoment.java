// Stand-in for bd.UDPSocketConnMoment of the tunnel library (native, not served): when a UDP
// socket to a remote address opened or closed.
package bd;

public final class UDPSocketConnMoment {
    private final String remoteAddr;
    private final long moment;

    public UDPSocketConnMoment(String remoteAddr, long moment) {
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
        return "UDPSocketConnMoment{" + remoteAddr + " at " + moment + "}";
    }
}
