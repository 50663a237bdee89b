package app.dispatch;

/**
 * Defines the storage term available for collected data.
 */
public enum StorageTerm {
    /**
     * Short-term storage.
     */
    SHORT_TERM(1),
    /**
     * Long-term storage.
     */
    LONG_TERM(2);

    private int type;

    /**
     * Use getId when an int is stored. The ids 1 and 2 differ from the ordinals 0 and 1.
     */
    StorageTerm(int type) {
        this.type = type;
    }

    public int getId() {
        return type;
    }
}
