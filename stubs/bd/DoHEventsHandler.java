// Stand-in for bd.DoHEventsHandler of the tunnel library (native, not served): told of each domain
// the DNS-over-HTTPS resolver blocked.
package bd;

public interface DoHEventsHandler {
    void onBlockDomain(ParentalQuery query);
}
