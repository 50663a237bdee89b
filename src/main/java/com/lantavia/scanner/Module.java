/*
 * Registers Module instances in a static HashSet and later calls init on each one, logging every
 * loaded class. Duplicates by equals collapse into one entry, and the set's iteration order, not
 * the order in which modules were added, decides the init order.
 */
package com.lantavia.scanner;

import com.bd.android.shared.BDUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface Module extends Serializable {
    void init();

    final class Factory {

        private static Set<Module> mModules = new HashSet<>();

        public static void addModules(Module... modules) {
            mModules.addAll(Arrays.asList(modules));
        }

        public static void initializeModules() {
            for (Module module : mModules) {
                module.init();
                BDUtils.logDebugDebug(Module.class.getSimpleName(), "loading " + module.getClass().getCanonicalName());
            }
        }

        private Factory() {
            // this is a utility class
        }
    }
}
