package app.resources.ids;

public final class ViewIds {

	/**
	 * Each name ends with its value in hex. For example, 0x7F09004E is 0x7F090000 (2131296256)
	 * plus 0x4E (78), which gives 2131296334.
	 */
	public static int VIEW_7F09004E = 2131296334;
	/**
	 * The fields are not final, so they are not constant expressions and readers load the current
	 * field value at run time.
	 */
	public static int VIEW_7F09005C = 2131296348;
	public static int VIEW_7F0900E0 = 2131296480;
	public static int VIEW_7F0900E1 = 2131296481;
	public static int VIEW_7F0900EE = 2131296494;
	public static int VIEW_7F0900EF = 2131296495;
	public static int VIEW_7F090108 = 2131296520;
	public static int VIEW_7F090115 = 2131296533;
	public static int VIEW_7F090116 = 2131296534;
	public static int VIEW_7F090117 = 2131296535;
	public static int VIEW_7F09011C = 2131296540;
	public static int VIEW_7F09011D = 2131296541;
	public static int VIEW_7F090135 = 2131296565;
	public static int VIEW_7F090136 = 2131296566;
	public static int VIEW_7F090159 = 2131296601;
	public static int VIEW_7F090182 = 2131296642;
	public static int VIEW_7F0901B9 = 2131296697;
	public static int VIEW_7F0901E3 = 2131296739;
	public static int VIEW_7F0901E4 = 2131296740;
	public static int VIEW_7F0901FB = 2131296763;
	public static int VIEW_7F0901FC = 2131296764;
	public static int VIEW_7F090238 = 2131296824;
	public static int VIEW_7F090239 = 2131296825;
	public static int VIEW_7F09023A = 2131296826;
	public static int VIEW_7F09023D = 2131296829;

}
