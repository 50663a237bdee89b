package app.resources.ids;

public final class LayoutIds {

	/**
	 * Each suffix is the value in hex, e.g. 0x7F0C001C = 2131492892.
	 */
	public static int LAYOUT_7F0C001C = 2131492892;
	public static int LAYOUT_7F0C0020 = 2131492896;
	public static int LAYOUT_7F0C0021 = 2131492897;
	public static int LAYOUT_7F0C0090 = 2131493008;

}
