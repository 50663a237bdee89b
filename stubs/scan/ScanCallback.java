// Stand-in for the scan engine's callback interface (the maker's native engine, which can't be had):
// the engine reports progress and one JSON result per scanned file through it.
package scan;

public interface ScanCallback {
    byte[][] exchangeNimbusData(byte[][] queries, byte[] extraData);

    void reportResult(byte[] result);

    void scanProgress(String unused, String path, int percent);
}
