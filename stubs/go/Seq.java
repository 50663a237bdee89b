// Stand-in for the Go mobile runtime (go.Seq) of the tunnel library, a native library that is not
// served. The Go proxies (backend.*, settings.TunMode) track their Go objects by refnum here.
package go;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Seq {
    /** A Java proxy of a Go object, known by its refnum. */
    public interface Proxy {
        int incRefnum();
    }

    private static final Map<Integer, Proxy> refs = new ConcurrentHashMap<>();

    private Seq() {
    }

    public static void trackGoRef(int refnum, Proxy proxy) {
        refs.put(refnum, proxy);
    }

    public static void incGoRef(int refnum, Proxy proxy) {
        refs.put(refnum, proxy);
    }
}
