package app.lambada.event;

/**
 * A detection the cloud answered for an app's behaviour: the package, its verdict (0 clean,
 * 1 malware, other PUA), the kind of behaviour (the AlertType numbering) and when.
 */
public class DetectionEvent {

    private final String packageName;
    private final int statusCode;
    private final int alertType;
    private final long timestamp;

    public DetectionEvent(String packageName, int statusCode, int alertType, long timestamp) {
        this.packageName = packageName;
        this.statusCode = statusCode;
        this.alertType = alertType;
        this.timestamp = timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getAlertType() {
        return alertType;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
