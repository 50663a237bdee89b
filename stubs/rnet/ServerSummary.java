// Stand-in for rnet.ServerSummary of the tunnel library (native, not served): what a closed proxy
// server reports.
package rnet;

public final class ServerSummary {
}
