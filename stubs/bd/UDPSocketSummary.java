// Stand-in for bd.UDPSocketSummary of the tunnel library (native, not served): what a closed UDP
// socket reports.
package bd;

public final class UDPSocketSummary {
}
