package upsell;

/**
 * What an attempt to activate the password manager's trial came to.
 */
public abstract class Outcome {

    private Outcome() {
    }

    /** The trial is active on the account. */
    public static final class Success extends Outcome {
        public static final Success INSTANCE = new Success();
    }

    /** Nothing was activated. */
    public static final class Empty extends Outcome {
        public static final Empty INSTANCE = new Empty();
    }
}
