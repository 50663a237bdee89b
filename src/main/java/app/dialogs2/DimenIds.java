/*
 * Holds one int dimension id, assigned in a static initializer.
 */
package app.dialogs2;

public final class DimenIds {
    public static final int dimenId;

    static {
        dimenId = 2131165947;
    }
}
