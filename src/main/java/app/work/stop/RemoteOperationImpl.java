/*
 * Binds a RemoteWorkManagerClient to one WorkContinuation so the enqueue can be started later
 * through the RemoteOperation interface. run hands the stored continuation to the client's enqueue
 * and returns its future.
 */
package app.work.stop;

import androidx.work.multiprocess.RemoteWorkManagerClient;

import androidx.work.WorkContinuation;

import com.google.common.util.concurrent.ListenableFuture;

public class RemoteOperationImpl extends RemoteOperation {
    private final RemoteWorkManagerClient client;
    private final WorkContinuation config;

    public RemoteOperationImpl(RemoteWorkManagerClient client, WorkContinuation config) {
        this.client = client;
        this.config = config;
    }

    @Override // app.work.stop.RemoteOperation
    public ListenableFuture<Void> run() {
        // Each run enqueues the same continuation again.
        return this.client.enqueue(this.config);
    }
}
