/*
 * Holds one dimension resource id as a fixed integer constant.
 */
package app.biometric;

public final class DimenIds {

    public static final int dimenId                 = 2131034142;

}
