package com.bd.android.shared;

/**
 * Codes of a module's licence check.
 */
public class LicenseStatus {
    public static class LICENSE_STATUS {
        /** The licence allows the module to run. */
        public static final int VALID = 200;
        /** No subscription grants the module. */
        public static final int NO_SUBSCRIPTION = -202;
    }
}
