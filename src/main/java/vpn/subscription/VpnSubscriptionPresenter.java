/*
 * Relays each of the two state callbacks to the attached view as an onError call carrying a fixed
 * product id string.
 */
package vpn.subscription;

import app.viewmodel2.ErrorCallback;
import app.viewmodel2.StateCallback;
import androidx.core.util.Preconditions;

public class VpnSubscriptionPresenter implements StateCallback<ErrorCallback> {

    private ErrorCallback view;

    @Override
    public void onStarted() {
        view.onError("com.lantavia.vpn.1m");
    }

    @Override
    public void onFinished() {
        view.onError("com.lantavia.vpn.1y.v3");
    }

    public void setView(ErrorCallback view) {
        // setView must be called before either callback; a null view is rejected with an
        // exception.
        this.view = Preconditions.checkNotNull(view, "SubscriptionView object can't be null !");
    }
}
