package app.subscription3;

import app.features.CommandResult;
import app.features.FeatureError;
import app.features.LoginError;
import app.functions.Function1;
import app.lang.Unit;
import app.util.Intrinsics;
import app.util.Lambda;

import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.BDUtils;

/**
 * Maps a CommandResult to ResultCallback codes. Success gives 2000, wrong credentials and
 * communication errors both give 2001, and no subscription gives 2002. Other server errors,
 * not-logged-in, HTTP and missing-parameter failures never invoke the callback; the last three are
 * only logged. With a null callback, every result is dropped.
 */
final class SubscriptionCallback extends Lambda implements Function1 {
    final SubscriptionManager.ResultCallback callback;
    final VpnSubscriptionManager manager;

    SubscriptionCallback(SubscriptionManager.ResultCallback resultCallback, VpnSubscriptionManager vpnSubscriptionManager) {
        // Arity 1: invoke takes a single argument.
        super(1);
        this.callback = resultCallback;
        this.manager = vpnSubscriptionManager;
    }

    public final void handleResult(CommandResult commandResult) {
        Intrinsics.checkNotNullParameter(commandResult, "it");
        if (commandResult instanceof CommandResult.Success) {
            SubscriptionManager.ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.onResult(2000);
            }
        } else if (commandResult instanceof CommandResult.Failure) {
            FeatureError error = ((CommandResult.Failure) commandResult).getError();
            if (error instanceof FeatureError.ServerError) {
                LoginError loginError = ((FeatureError.ServerError) error).getName();
                if (loginError instanceof LoginError.WrongCredentialsError) {
                    SubscriptionManager.ResultCallback resultCallback2 = this.callback;
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(2001);
                    }
                } else if (loginError instanceof LoginError.NoSubscriptionError) {
                    SubscriptionManager.ResultCallback resultCallback3 = this.callback;
                    if (resultCallback3 != null) {
                        resultCallback3.onResult(2002);
                    }
                } else if (loginError instanceof LoginError.CommunicationError) {
                    // Shares 2001 with wrong credentials, so a receiver cannot tell the two apart.
                    SubscriptionManager.ResultCallback resultCallback4 = this.callback;
                    if (resultCallback4 != null) {
                        resultCallback4.onResult(2001);
                    }
                }
            } else if (error instanceof FeatureError.NotLoggedInError) {
                BDUtils.logDebug(VpnSubscriptionManager.getResponseAction(manager), "Not logged in");
            } else if (error instanceof FeatureError.HttpError) {
                BDUtils.logDebug(VpnSubscriptionManager.getResponseAction(manager), "Http error:" + error.getMessage());
            } else if (error instanceof FeatureError.MissingParameterError) {
                BDUtils.logDebug(VpnSubscriptionManager.getResponseAction(manager), "Invalid config:" + error.getMessage());
            }
        }
    }

    @Override
    public Object invoke(Object o) {
        // Any argument that is not a CommandResult fails this cast with ClassCastException.
        handleResult((CommandResult) o);
        return Unit.INSTANCE;
    }
}
