package deviceinfo;

/**
 * The device's manufacturer and model, for the parsers that read text the way the device's apps
 * show it.
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }
}
