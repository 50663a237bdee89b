package app.resources.ids;

public final class StringIds {

	/**
	 * Each name ends with its value in hex. For example, 0x7F11011B is 0x7F110000 (2131820544)
	 * plus 0x11B (283), which gives 2131820827.
	 */
	public static int STRING_7F11011B = 2131820827;
	/**
	 * The declarations are not in numeric order. Each field is independent, so reordering the
	 * lines changes no value.
	 */
	public static int STRING_7F11014F = 2131820879;
	/**
	 * The fields are static but not final, so they are not constant expressions. Code that uses
	 * them reads the field at run time instead of a copy inlined at compile time.
	 */
	public static int STRING_7F11011C = 2131820828;
	public static int STRING_7F110150 = 2131820880;
	public static int STRING_7F11011D = 2131820829;
	public static int STRING_7F110151 = 2131820881;
	public static int STRING_7F11011E = 2131820830;
	public static int STRING_7F110152 = 2131820882;
	public static int STRING_7F11011F = 2131820831;
	public static int STRING_7F110153 = 2131820883;
	public static int STRING_7F110120 = 2131820832;
	public static int STRING_7F110154 = 2131820884;
	public static int STRING_7F110121 = 2131820833;
	public static int STRING_7F110155 = 2131820885;
	public static int STRING_7F110122 = 2131820834;
	public static int STRING_7F110156 = 2131820886;
	public static int STRING_7F110123 = 2131820835;
	public static int STRING_7F110157 = 2131820887;
	public static int STRING_7F110124 = 2131820836;
	public static int STRING_7F110158 = 2131820888;
	public static int STRING_7F110125 = 2131820837;
	public static int STRING_7F110159 = 2131820889;
	public static int STRING_7F110126 = 2131820838;
	public static int STRING_7F11015A = 2131820890;
	public static int STRING_7F110127 = 2131820839;
	public static int STRING_7F11015B = 2131820891;
	public static int STRING_7F110128 = 2131820840;
	public static int STRING_7F11015C = 2131820892;
	public static int STRING_7F110129 = 2131820841;
	public static int STRING_7F11015D = 2131820893;
	public static int STRING_7F11012A = 2131820842;
	public static int STRING_7F11015E = 2131820894;
	public static int STRING_7F11012B = 2131820843;
	public static int STRING_7F11015F = 2131820895;
	public static int STRING_7F11012C = 2131820844;
	public static int STRING_7F110160 = 2131820896;
	public static int STRING_7F11012D = 2131820845;
	public static int STRING_7F110161 = 2131820897;
	public static int STRING_7F11012E = 2131820846;
	public static int STRING_7F110162 = 2131820898;
	public static int STRING_7F11012F = 2131820847;
	public static int STRING_7F110163 = 2131820899;
	public static int STRING_7F110130 = 2131820848;
	public static int STRING_7F110164 = 2131820900;
	public static int STRING_7F110131 = 2131820849;
	public static int STRING_7F110167 = 2131820903;
	public static int STRING_7F110132 = 2131820850;
	public static int STRING_7F110133 = 2131820851;
	public static int STRING_7F110134 = 2131820852;
	/**
	 * This group also holds a few lower values such as 0x7F110026 (2131820582), so the range is
	 * not contiguous.
	 */
	public static int STRING_7F110026 = 2131820582;
	public static int STRING_7F110135 = 2131820853;
	public static int STRING_7F11002A = 2131820586;
	public static int STRING_7F110136 = 2131820854;
	public static int STRING_7F11002B = 2131820587;
	public static int STRING_7F110137 = 2131820855;
	public static int STRING_7F11002C = 2131820588;
	public static int STRING_7F110138 = 2131820856;
	public static int STRING_7F1100F8 = 2131820792;
	public static int STRING_7F110139 = 2131820857;
	public static int STRING_7F1100F9 = 2131820793;
	public static int STRING_7F11013A = 2131820858;
	public static int STRING_7F1100FA = 2131820794;
	public static int STRING_7F11013B = 2131820859;
	public static int STRING_7F1100FB = 2131820795;
	public static int STRING_7F11013C = 2131820860;
	public static int STRING_7F1100FC = 2131820796;
	public static int STRING_7F11013D = 2131820861;
	public static int STRING_7F1100FD = 2131820797;
	public static int STRING_7F11013E = 2131820862;
	public static int STRING_7F1100FE = 2131820798;
	public static int STRING_7F11013F = 2131820863;
	public static int STRING_7F1100FF = 2131820799;
	public static int STRING_7F110140 = 2131820864;
	public static int STRING_7F110100 = 2131820800;
	public static int STRING_7F110141 = 2131820865;
	public static int STRING_7F110101 = 2131820801;
	public static int STRING_7F110142 = 2131820866;
	public static int STRING_7F110105 = 2131820805;
	public static int STRING_7F110143 = 2131820867;
	public static int STRING_7F110106 = 2131820806;
	public static int STRING_7F110144 = 2131820868;
	public static int STRING_7F110111 = 2131820817;
	public static int STRING_7F110145 = 2131820869;
	public static int STRING_7F110112 = 2131820818;
	public static int STRING_7F110146 = 2131820870;
	public static int STRING_7F110113 = 2131820819;
	public static int STRING_7F110147 = 2131820871;
	public static int STRING_7F110114 = 2131820820;
	public static int STRING_7F110148 = 2131820872;
	public static int STRING_7F110115 = 2131820821;
	public static int STRING_7F110149 = 2131820873;
	public static int STRING_7F110116 = 2131820822;
	public static int STRING_7F11014A = 2131820874;
	public static int STRING_7F110117 = 2131820823;
	public static int STRING_7F11014B = 2131820875;
	public static int STRING_7F110118 = 2131820824;
	public static int STRING_7F11014C = 2131820876;
	public static int STRING_7F110119 = 2131820825;
	public static int STRING_7F11014D = 2131820877;
	public static int STRING_7F11011A = 2131820826;
	public static int STRING_7F11014E = 2131820878;

}
