package app.productmode;

/**
 * Which local DNS tunnel runs: none, web protection, or the parental (SoldeNo) one. value is the
 * form stored as the tunnel state and passed as the service's tunnel_host extra.
 */
public enum ProtectionType {
    OFF("OFF"),
    WEB_PROTECTION("WEB_PROTECTION"),
    SOLDENO("SOLDENO");

    private final String value;

    ProtectionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
