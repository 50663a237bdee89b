// Stand-in for the Go package "backend" of the tunnel library (native, not served): touch() is what
// its Go proxies call when they load.
package backend;

public abstract class Backend {
    private Backend() {
    }

    public static void touch() {
    }
}
