/*
 * Exposes twenty-two resource identifiers as public static int fields, listed in ascending value
 * order. Because they are not final, readers fetch the current value at runtime rather than an
 * inlined constant. Any assignment elsewhere changes what later readers get.
 */
package app.res.ids;

public final class ResourceIdsH {
    public static int resIdH1 = 0x7f110024;
    public static int resIdH2 = 0x7f110030;
    public static int resIdH3 = 0x7f110031;
    public static int resIdH4 = 0x7f110034;
    public static int resIdH5 = 0x7f110036;
    public static int resIdH6 = 0x7f110037;
    public static int resIdH7 = 0x7f110045;
    public static int resIdH8 = 0x7f11005d;
    public static int resIdH9 = 0x7f11005e;
    public static int resIdH10 = 0x7f110065;
    public static int resIdH11 = 0x7f110074;
    public static int resIdH12 = 0x7f110075;
    public static int resIdH13 = 0x7f110076;
    public static int resIdH14 = 0x7f110077;
    public static int resIdH15 = 0x7f110078;
    public static int resIdH16 = 0x7f110079;
    public static int resIdH17 = 0x7f11007a;
    public static int resIdH18 = 0x7f110080;
    public static int resIdH19 = 0x7f110081;
    public static int resIdH20 = 0x7f110082;
    public static int resIdH21 = 0x7f110175;
    public static int resIdH22 = 0x7f110178;
}
