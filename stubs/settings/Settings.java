// Stand-in for the Go package "settings" of the tunnel library (native, not served): touch() is
// what its Go proxies (settings.TunMode) call when they load.
package settings;

public abstract class Settings {
    private Settings() {
    }

    public static void touch() {
    }
}
