/*
 * Holds one int type value in a public, writable field.
 */
package app.activityresult;

public class ItemType {
    public int type;

    public ItemType(int type) {
        this.type = type;
    }
}
