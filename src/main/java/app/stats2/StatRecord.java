/*
 * Holds one row of the STATS table: data text, a long time and an integer type code.
 */
package app.stats2;

public class StatRecord {

    public static final int URL = 3;
    public static final int PACKAGE = 4;

    public String data;

    public long time;

    public int type;
}
