/*
 * Adapts a Kotlin one-argument lambda so command results from the subscribe flow reach the
 * subscription library's ResultCallback as integer codes.
 */
package app.subscription3;

import app.features.CommandResult;
import app.features.FeatureError;
import app.features.LoginError;

import com.bd.android.connect.subscriptions.SubscriptionManager.ResultCallback;
import com.bd.android.shared.BDUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a CommandResult to ResultCallback codes. Success gives 2000, wrong credentials and
 * communication errors both give 2001, and no subscription gives 2002. Other server errors,
 * not-logged-in, HTTP and missing-parameter failures never invoke the callback; the last three are
 * only logged, under the tag of the subscription manager (main or VPN) that made the callback.
 * With a null callback, every result is dropped.
 */
final class SubscriptionCallback extends Lambda implements Function1 {
    /**
     * May be null; every branch checks it before calling.
     */
    final ResultCallback callback;
    /**
     * Log tag taken from whichever manager built this object.
     */
    final String tag;

    public final void onResult(CommandResult commandResult) {
        String str = "Not logged in";
        if (commandResult instanceof CommandResult.Success) {
            ResultCallback resultResultCallback =
                    callback;
            if (resultResultCallback != null) {
                resultResultCallback.onCheckResult(2000);
                return;
            }
            return;
        }
        // A result that is neither Success nor Failure ends the method with no callback and no
        // log.
        if (commandResult instanceof CommandResult.Failure) {
            FeatureError serviceError = ((CommandResult.Failure) commandResult).getError();
            // Server errors other than the three login errors handled below return silently,
            // neither logged nor passed on.
            if (serviceError instanceof FeatureError.ServerError) {
                LoginError name = ((FeatureError.ServerError) serviceError).getName();
                if (name instanceof LoginError.WrongCredentialsError) {
                    ResultCallback resultResultCallback2 =
                            callback;
                    if (resultResultCallback2 != null) {
                        resultResultCallback2.onCheckResult(2001);
                        return;
                    }
                    return;
                }
                if (name instanceof LoginError.NoSubscriptionError) {
                    BDUtils.logDebug(tag, "checkSubscription NoSubscription");
                    ResultCallback resultResultCallback3 =
                            callback;
                    if (resultResultCallback3 != null) {
                        resultResultCallback3.onCheckResult(2002);
                        return;
                    }
                    return;
                }
                if (name instanceof LoginError.CommunicationError) {
                    ResultCallback resultResultCallback4 =
                            callback;
                    if (resultResultCallback4 != null) {
                        resultResultCallback4.onCheckResult(2001);
                        return;
                    }
                    return;
                }
                return;
            }
            // Any other FeatureError type reaches the end of this chain with nothing logged.
            if (serviceError instanceof FeatureError.NotLoggedInError) {
                BDUtils.logDebug(tag, str);
            } else if (serviceError instanceof FeatureError.HttpError) {
                BDUtils.logDebug(tag, "Http error:" + serviceError.getMessage());
            } else if (serviceError instanceof FeatureError.MissingParameterError) {
                BDUtils.logDebug(tag, "Invalid config:"
                        + serviceError.getMessage());
            }
        }
    }

    SubscriptionCallback(ResultCallback resultResultCallback,
                         SubscriptionManager subscriptionManager) {
        super(1);
        callback = resultResultCallback;
        tag = subscriptionManager.getTag();
    }

    SubscriptionCallback(ResultCallback resultCallback, VpnSubscriptionManager vpnSubscriptionManager) {
        // Arity 1: invoke takes a single argument.
        super(1);
        this.callback = resultCallback;
        // The VPN manager supplies its tag through getResponseAction, so log lines from VPN
        // requests carry that value.
        this.tag = VpnSubscriptionManager.getResponseAction(vpnSubscriptionManager);
    }

    @Override
    public Object invoke(Object p1) {
        // The unchecked cast throws ClassCastException for any argument that is not a
        // CommandResult; Unit is returned because Function1 must return a value.
        onResult((CommandResult) p1);
        return Unit.INSTANCE;
    }
}
