package intents;

/**
 * The extras of the intents that open the app's screens.
 */
public enum IntentKeys {
    /** Opens the dashboard on the offer to buy the suite (the migration card). */
    OPEN_TS_BUY_SUBSCRIPTION;

    /** The extra's name. */
    public String key() {
        return name();
    }
}
