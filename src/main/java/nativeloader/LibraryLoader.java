/*
 * Native loaders add themselves to a static registry, and loadAll runs each one's load. Because
 * the registry is a HashSet, the run order is not fixed, and a loader registered twice is kept
 * once if equals matches.
 */
package nativeloader;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.bd.android.shared.BDUtils;

/**
 * Interface used to load and initialize native libraries
 */
public interface LibraryLoader extends Serializable {
    void load();

    final class LoaderRegistry {
        private static Set<LibraryLoader> loaders = new HashSet<>();

        public static void loadAll() {
            for (LibraryLoader loader : loaders) {
                // Logging happens after load, so a loader that throws stops the loop and is never
                // logged.
                loader.load();
                BDUtils.logDebug(LibraryLoader.class.getSimpleName(), "loading " + loader.getClass().getCanonicalName());
            }
        }

        /**
         * Adds to existing entries rather than replacing them, so repeated calls accumulate
         * loaders.
         */
        public static void register(LibraryLoader... loaders) {
            LoaderRegistry.loaders.addAll(Arrays.asList(loaders));
        }
    }
}
