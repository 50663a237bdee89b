package app.resources.ids;

/**
 * The name's suffix is the value in hex: 0x7F05000A is 2131034122.
 */
public final class MiscIds {

	public static int MISC_7F05000A = 2131034122;

}
