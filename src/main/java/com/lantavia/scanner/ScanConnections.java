/*
 * Keeps the scan service connections in two concurrent maps, one keyed by listener and one by
 * request id. Handler messages that carry only a request id and cancel calls that carry only a
 * listener can both find their connection. bindScan binds the service through a new
 * ScanServiceConnection, and finishScan unbinds it and drops both map entries.
 */
package com.lantavia.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;

import com.bd.android.shared.BDUtils;

import java.util.concurrent.ConcurrentHashMap;

import com.bd.android.shared.crash.ICrashReporter;
import com.lantavia.scanner.server.AbstractScanRequestParams;

class ScanConnections<P extends AbstractScanRequestParams> {
    /**
     * Holds only the connections whose callback is non-null. Request-id lookups use
     * connectionsByRequest instead.
     */
    private ConcurrentHashMap<IResponseScan, ScanServiceConnection> connectionsByListener = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, ScanServiceConnection> connectionsByRequest = new ConcurrentHashMap<>();
    Context context;
    Messenger messenger;
    Class serviceClass;

    public ScanConnections(Context context, Handler handler, Class serviceClass) {
        this.context = context;
        // Messages sent through this messenger are delivered to the given handler's thread.
        this.messenger = new Messenger(handler);
        this.serviceClass = serviceClass;
    }

    /**
     * The listener entry is removed only for a non-null callback, while the request-id entry is
     * always removed. A null connection is ignored.
     */
    void removeConnection(ScanServiceConnection connection) {
        if (connection != null) {
            if (connection.callback != null) {
                this.connectionsByListener.remove(connection.callback);
            }
            ICrashReporter callback = ScannerManager.isInitialized() ? ScannerManager.getInstance().getCallback() : null;
            BDUtils.reportMessage(callback, String.format("Removing request id %d from connection map", new Object[]{Integer.valueOf(connection.params.requestId)}));
            this.connectionsByRequest.remove(Integer.valueOf(connection.params.requestId));
        }
    }

    /**
     * An unknown request id is reported as an error and yields null. Callers treat null as having
     * no listener.
     */
    IResponseScan getListener(int requestId) {
        ScanServiceConnection connection = this.connectionsByRequest.get(Integer.valueOf(requestId));
        if (connection == null) {
            ICrashReporter callback = ScannerManager.isInitialized() ? ScannerManager.getInstance().getCallback() : null;
            BDUtils.reportError(callback, new Throwable("requestId not found in connection map :" + requestId));
            return null;
        }
        return connection.callback;
    }

    void addConnection(ScanServiceConnection connection) {
        if (connection != null) {
            if (connection.callback != null) {
                this.connectionsByListener.put(connection.callback, connection);
            }
            this.connectionsByRequest.put(Integer.valueOf(connection.params.requestId), connection);
        }
    }

    /**
     * The service is unbound only when a connection is found. The finish message is reported
     * either way, and removeConnection ignores null.
     */
    void finishScan(int requestId) {
        ScanServiceConnection connection = getConnection(requestId);
        if (connection != null) {
            this.context.unbindService(connection);
        }
        ICrashReporter callback = ScannerManager.isInitialized() ? ScannerManager.getInstance().getCallback() : null;
        BDUtils.reportMessage(callback, String.format("Scan finished for request id %d", new Object[]{Integer.valueOf(requestId)}));
        removeConnection(connection);
    }

    void bindScan(P request, IResponseScan listener) {
        // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not running.
        this.context.bindService(new Intent(this.context, this.serviceClass), new ScanServiceConnection<>(this, request, listener), 1);
    }

    /**
     * Does nothing for a listener that has no connection.
     */
    void cancelScan(IResponseScan listener) {
        ScanServiceConnection connection = this.connectionsByListener.get(listener);
        if (connection != null) {
            connection.stopScan();
        }
    }

    ScanServiceConnection getConnection(int requestId) {
        return this.connectionsByRequest.get(Integer.valueOf(requestId));
    }

    /**
     * Snapshot of the request-id map. Later additions and removals do not affect it, but the
     * connection objects are the same ones.
     */
    public ConcurrentHashMap<Integer, ScanServiceConnection> copyConnections() {
        return new ConcurrentHashMap<>(this.connectionsByRequest);
    }

    Messenger getMessenger() {
        return this.messenger;
    }
}
