// Stand-in for intra.SocketSummary of the tunnel library (native, not served): what a closed socket
// reports.
package intra;

public final class SocketSummary {
}
