// Stand-in for bd.TCPSocketSummary of the tunnel library (native, not served): what a closed TCP
// socket reports.
package bd;

public final class TCPSocketSummary {
}
