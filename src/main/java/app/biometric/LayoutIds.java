/*
 * Holds four layout resource ids as fixed integer constants.
 */
package app.biometric;

public final class LayoutIds {

	public static final int layoutId                = 2131558507;
 	public static final int itemLayoutId            = 2131558553;
	public static final int headerLayoutId          = 2131558645;
	public static final int upsellLayoutId          = 2131558652;
}
