package com.lantavia.lambada.stats;

import com.lantavia.lambada.shared.context.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * How often each app came to the foreground, as the accessibility monitor sees it.
 */
public class ForegroundStats {

    private static ForegroundStats instance;

    private final Map<String, Integer> foregroundCounts = new HashMap<>();

    public static synchronized ForegroundStats getInstance(AppContext context) {
        if (instance == null) {
            instance = new ForegroundStats();
        }
        return instance;
    }

    public synchronized void onAppForeground(String packageName) {
        Integer count = foregroundCounts.get(packageName);
        foregroundCounts.put(packageName, count == null ? 1 : count + 1);
    }
}
