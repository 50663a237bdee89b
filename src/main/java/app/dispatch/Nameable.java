package app.dispatch;

/**
 * Interface used to give a name to a request resource.
 */
public interface Nameable {
    /**
     * @return the name to be resolved
     */
    String getName();
}
