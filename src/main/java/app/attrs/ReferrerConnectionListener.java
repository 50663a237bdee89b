/*
 * Reacts to the install referrer connection result. Code 0 reads the referrer details and hands
 * them to ReferrerTracker; codes -1 and 1, and a RemoteException or IllegalStateException while
 * reading, reconnect after 500 ms; any other code or exception is reported and the connection
 * ended. The same listener instance is reconnected each time, so its retry counter spans the whole
 * sequence.
 */
package app.attrs;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bd.android.shared.BDUtils;
import com.lantavia.security.BDApplication;

import kotlin.jvm.internal.Intrinsics;

public final class ReferrerConnectionListener implements InstallReferrerStateListener {
    /**
     * Three retries after the first attempt; retryConnection counts it down and nothing resets it.
     */
    private int retriesLeft = 3;

    ReferrerConnectionListener() {
    }

    @Override
    public void onInstallReferrerSetupFinished(int result) {
        if (result != -1) {
            if (result == 0) {
                try {
                    ReferrerTracker referrerTracker = ReferrerTracker.INSTANCE;
                    InstallReferrerClient installReferrerClient = ReferrerTracker.getReferrerClient();
                    if (installReferrerClient == null) {
                        // Throws UninitializedPropertyAccessException if ReferrerTracker has not
                        // created the client yet.
                        Intrinsics.throwUninitializedPropertyAccessException("referrerClient");
                        installReferrerClient = null;
                    }
                    ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();
                    ReferrerTracker.onReferrerDetails(referrerTracker, referrerDetails);
                    return;
                } catch (Exception e) {
                    if (e instanceof RemoteException ? true : e instanceof IllegalStateException) {
                        // Once retries are spent, a read failure reports the exception itself
                        // rather than the maximum-retries message.
                        if (this.retriesLeft == 0) {
                            BDApplication.errorReporter.report(e);
                            ReferrerTracker.disconnectReferrer(ReferrerTracker.INSTANCE);
                            return;
                        }
                        retryConnection();
                        return;
                    }
                    ReferrerTracker.disconnectReferrer(ReferrerTracker.INSTANCE);
                    BDApplication.errorReporter.report(e);
                    return;
                }
            } else if (result != 1) {
                // Reached for any code other than -1, 0 or 1; these are not retried.
                BDUtils.logError("InstallReferrer", "Install referrer bad response code: " + result);

                BDApplication.errorReporter.report(new RuntimeException("Install referrer bad response code: " + result));
                ReferrerTracker.disconnectReferrer(ReferrerTracker.INSTANCE);
                return;
            }
        }

        retryConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    public final void retryConnection() {
        if (this.retriesLeft > 0) {
            this.retriesLeft--;
            // Reconnection is posted to the main looper; with 3 retries the client is started at
            // most four times in all.
            new Handler(Looper.getMainLooper()).postDelayed(() -> connectClient(this), 500L);
            return;
        }
        BDUtils.logError("InstallReferrer", "Install referrer reached maximum number of retries!");

        BDApplication.errorReporter.report(new RuntimeException(new RuntimeException("Install referrer reached maximum number of retries!")));

        // Ending here leaves the referrer unmarked as handled, so a later ReferrerTracker.start
        // can connect again.
        ReferrerTracker.disconnectReferrer(ReferrerTracker.INSTANCE);
    }

    private static final void connectClient(ReferrerConnectionListener referrerConnectionListener) {
        Intrinsics.checkNotNullParameter(referrerConnectionListener, "this$0");
        InstallReferrerClient client = ReferrerTracker.getReferrerClient();
        if (client == null) {
            Intrinsics.throwUninitializedPropertyAccessException("referrerClient");
            client = null;
        }
        client.startConnection(referrerConnectionListener);
    }
}
