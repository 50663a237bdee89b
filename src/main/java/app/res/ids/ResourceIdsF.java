/*
 * Exposes thirty-six resource identifiers as public static int fields, listed in ascending value
 * order. They are not final, so they are not compile-time constants: every read fetches the
 * current value at runtime. Any code can reassign one, which changes what every later reader sees.
 */
package app.res.ids;

public final class ResourceIdsF {
    public static int resIdF1 = 0x7f09005e;
    public static int resIdF2 = 0x7f09006b;
    public static int resIdF3 = 0x7f090079;
    public static int resIdF4 = 0x7f090090;
    public static int resIdF5 = 0x7f0900dc;
    public static int resIdF6 = 0x7f0900dd;
    public static int resIdF7 = 0x7f0900de;
    public static int resIdF8 = 0x7f0900df;
    public static int resIdF9 = 0x7f0900eb;
    public static int resIdF10 = 0x7f0900ec;
    public static int resIdF11 = 0x7f0900ed;
    public static int resIdF12 = 0x7f090110;
    public static int resIdF13 = 0x7f090121;
    public static int resIdF14 = 0x7f090122;
    public static int resIdF15 = 0x7f090123;
    public static int resIdF16 = 0x7f090124;
    public static int resIdF17 = 0x7f090125;
    public static int resIdF18 = 0x7f090126;
    public static int resIdF19 = 0x7f090127;
    public static int resIdF20 = 0x7f090128;
    public static int resIdF21 = 0x7f090129;
    public static int resIdF22 = 0x7f09012a;
    public static int resIdF23 = 0x7f09012b;
    public static int resIdF24 = 0x7f09018e;
    public static int resIdF25 = 0x7f0901a6;
    public static int resIdF26 = 0x7f0901ad;
    /**
     * The letter-suffixed fields continue the same ascending sequence after the numbered ones.
     */
    public static int resIdBigA = 0x7f0901ae;
    public static int resIdBigB = 0x7f0901af;
    public static int resIdBigC = 0x7f0901b0;
    public static int resIdBigD = 0x7f0901f0;
    public static int resIdBigE = 0x7f0901f9;
    public static int resIdBigF = 0x7f0901fa;
    public static int resIdBigG = 0x7f09023c;
    public static int resIdBigH = 0x7f09024f;
    public static int resIdBigI = 0x7f090253;
    public static int resIdBigJ = 0x7f090256;
}
