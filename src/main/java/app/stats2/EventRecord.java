/*
 * Holds one row of the EVENTS table: a data string, a timestamp string and an integer type code,
 * all public and mutable.
 */
package app.stats2;

public class EventRecord {

    public static final int PACKAGE_EVENT = 5;

    public String data;
    public String timestamp;
    public int type;

    public EventRecord (String data, String timestamp, int type)
    {
        this.data = data;
        this.timestamp = timestamp;
        this.type = type;
    }

}
