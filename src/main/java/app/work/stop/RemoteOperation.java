/*
 * Base for a deferred operation whose run call returns a Void future.
 */
package app.work.stop;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class RemoteOperation {
    protected RemoteOperation() {
    }

    public abstract ListenableFuture<Void> run();
}
