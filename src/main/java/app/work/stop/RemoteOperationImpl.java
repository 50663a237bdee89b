package app.work.stop;

import androidx.work.multiprocess.RemoteWorkManagerClient;

import work.b0;

import ok.c_2;

public class RemoteOperationImpl extends RemoteOperation {
    private final RemoteWorkManagerClient client;
    private final b0 config;

    public RemoteOperationImpl(RemoteWorkManagerClient client, b0 config) {
        this.client = client;
        this.config = config;
    }

    @Override // app.work.stop.RemoteOperation
    public c_2<Void> run() {
        // Each run calls client.l again with the same config.
        return this.client.l(this.config);
    }
}
