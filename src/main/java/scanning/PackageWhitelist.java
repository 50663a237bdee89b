package scanning;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The platform SMS apps whose message notifications the scam-alert notification sensor hands on
 * as short messages (to the SMS notification sensor) instead of checking them as notifications.
 */
public class PackageWhitelist {

    private static PackageWhitelist instance;

    private final Set<String> packages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.google.android.apps.messaging",
            "com.android.messaging",
            "com.android.mms",
            "com.samsung.android.messaging")));

    public static synchronized PackageWhitelist getInstance() {
        if (instance == null) {
            instance = new PackageWhitelist();
        }
        return instance;
    }

    public boolean contains(String packageName) {
        return packages.contains(packageName);
    }
}
