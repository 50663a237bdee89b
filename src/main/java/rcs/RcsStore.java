package rcs;

import java.util.HashSet;
import java.util.Set;

import app.device.LinkExtractor;

/**
 * The RCS messaging apps the control stage names, and a checksum of them that the scam-alert
 * statistics report.
 */
public class RcsStore {

    private static RcsStore instance;

    private final Set<String> rcsApps = new HashSet<>();

    public static synchronized RcsStore getInstance() {
        if (instance == null) {
            instance = new RcsStore();
        }
        return instance;
    }

    public synchronized void updateRcsApps(Set<String> apps) {
        rcsApps.clear();
        rcsApps.addAll(apps);
    }

    public synchronized long getHash() {
        return LinkExtractor.computeChecksum(rcsApps);
    }
}
