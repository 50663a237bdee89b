/*
 * Holds two color resource ids as fixed integer constants.
 */
package app.biometric;

public final class ColorIds {

    public static final int primaryColorId          = 2131099720;
    public static final int secondaryColorId        = 2131100391;
}
