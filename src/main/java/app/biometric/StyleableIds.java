/*
 * Holds one styleable attribute id as a fixed integer constant.
 */
package app.biometric;

public final class StyleableIds {

    public static final int styleId                 = 2130968831;

}
