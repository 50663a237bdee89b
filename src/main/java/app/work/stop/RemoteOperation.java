package app.work.stop;

import ok.c_2;

/**
 * Base for one remote step; the protected constructor limits creation to subclasses.
 */
public abstract class RemoteOperation {
    protected RemoteOperation() {
    }

    public abstract c_2<Void> run();
}
