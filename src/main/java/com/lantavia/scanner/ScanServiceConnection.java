/*
 * Drives one scan request over a bound service using Messenger messages. On connect, it sends an
 * init message (what 0) with the nimbus client id, then the request (what 1) built from params.
 * That request's replyTo is the client's Messenger, so the service's answers go there. It then
 * registers itself with the ScanConnections client. On disconnect it reports the request id to the
 * crash reporter and unregisters; stopScan sends what 2 with the request id.
 */
package com.lantavia.scanner;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bd.android.shared.BDUtils;
import com.bd.android.shared.velroro.BdCloudComm;
import com.lantavia.scanner.server.AbstractScanRequestParams;

public class ScanServiceConnection<P extends AbstractScanRequestParams> implements ServiceConnection
{
    Messenger mMessenger;
    boolean mBound;
    ScanConnections mClient;
    public P params;
    public IResponseScan callback;

    public ScanServiceConnection(ScanConnections client, P params, IResponseScan myCallback)
    {
        mClient = client;
        this.params = params;
        callback = myCallback;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        mMessenger = new Messenger(service);
        mBound = true;

        // MSG_INIT_PROCESS
        Message msg = Message.obtain(null, 0, 0, 0);
        Bundle bDataData = new Bundle();
        bDataData.putString("nimbus_id", BdCloudComm.getNimbusClientId());
        msg.setData(bDataData);
        try {
            BDUtils.logDebugDebug("LOG_GEO","LOG_GEO: ScanServiceConnection Send msg MSG_INIT_PROCESS with nimbus_id: " + BdCloudComm.getNimbusClientId());
            mMessenger.send(msg);
        } catch (RemoteException e) {
            if(BDUtils.isLogEnabled()) {
                e.printStackTrace();
            }

        }

        // Sent even if the init message failed, and the connection is added below in either case.
        msg = Message.obtain(null, 1, 0, 0);
        msg.replyTo = mClient.getMessenger();
        msg.setData(params.toBundle());
        try
        {
            mMessenger.send(msg);
        }
        catch (RemoteException | IndexOutOfBoundsException e)
        {
            if(BDUtils.isLogEnabled()) {
                e.printStackTrace();
            }
        }

        mClient.addConnection(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0)
    {
        mBound = false;
        mMessenger = null;

        BDUtils.reportMessage(Scanner.getInstance().getCrashReporter(), String.format("Service disconnected for %d", params.requestId));
        mClient.removeConnection(this);
    }

    /**
     * Uses mMessenger without a null check, so it needs onServiceConnected to have run with no
     * disconnect since. Only the request id goes with the stop.
     */
    public void stopScan()
    {
        Message msg = Message.obtain(null, 2, 0, 0);

        Bundle data = new Bundle();
        data.putInt("request_id", params.requestId);
        msg.setData(data);

        try
        {
            mMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
