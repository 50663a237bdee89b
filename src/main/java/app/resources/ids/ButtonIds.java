package app.resources.ids;

public final class ButtonIds {

	/**
	 * Each suffix is the value in hex, e.g. 0x7F0800C4 = 2131230916.
	 */
	public static int BUTTON_7F0800C4 = 2131230916;
	public static int BUTTON_7F0800C5 = 2131230917;
	public static int BUTTON_7F0800C7 = 2131230919;
	public static int BUTTON_7F0800C8 = 2131230920;
	public static int BUTTON_7F0800CA = 2131230922;
	public static int BUTTON_7F0800CB = 2131230923;

}
