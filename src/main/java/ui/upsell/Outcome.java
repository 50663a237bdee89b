/*
 * The private constructor allows only nested subclasses, and Empty is a stateless singleton.
 */
package ui.upsell;

public abstract class Outcome {
    private Outcome() {
    }

    public static final class Empty extends Outcome {

        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
