/*
 * Registers a push event through the FCM manager, using the app id, sender id and context held by
 * the SDK singleton. dispatch checks those three values in turn and reports the first missing one
 * to the listener as a Failure, without contacting the push layer. The FCM manager is initialised
 * lazily on first use if it has not been set up yet. A successful registration reaches the
 * listener as a Success wrapping a PushResult.
 */
package app.account2;

import android.content.Context;

import app.callbacks.PushCallback;
import app.events.EventsManager;
import app.features.CommandResult;
import app.features.EvrovioSdk;
import app.features.FeatureError;
import com.bd.android.shared.NotInitializedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PushDispatcher {
    /**
     * Static, so one instance is shared by all calls; it is created on the first dispatch that
     * passes the parameter checks.
     */
    private static EventsManager pushCache;
    public static final PushDispatcher instance;

    private PushDispatcher() {
    }

    static {
        instance = new PushDispatcher();
    }

    /**
     * Returns the existing manager. If getInstance throws NotInitializedException, it initialises
     * the manager with the given context and fetches it again; any other failure propagates.
     */
    private final com.bd.android.connect.push.FcmManager getPushManager(Context appContext) {
        try {
            com.bd.android.connect.push.FcmManager pushManager = com.bd.android.connect.push.FcmManager.getInstance();
            Intrinsics.checkNotNullExpressionValue(pushManager, "{\n            PushManager.getInstance()\n        }");
            return pushManager;
        } catch (NotInitializedException unused) {
            com.bd.android.connect.push.FcmManager.initialize(appContext);
            com.bd.android.connect.push.FcmManager pushManager = com.bd.android.connect.push.FcmManager.getInstance();
            Intrinsics.checkNotNullExpressionValue(pushManager, "{\n            PushManage…r.getInstance()\n        }");
            return pushManager;
        }
    }

    /**
     * Dispatch a push event
     *
     * @param dispatchMeta       dispatch metadata
     * @param onCompleteListener result callback, called on success
     */
    public final void dispatch(
            final String dispatchMeta,
            final Function1<? super CommandResult<? extends Object,? extends Object>, Unit> onCompleteListener
    ) {
        Intrinsics.checkNotNullParameter(dispatchMeta, "dispatchMeta");
        Intrinsics.checkNotNullParameter(onCompleteListener, "onCompleteListener");

        EvrovioSdk sdk = EvrovioSdk.INSTANCE;
        String appId = sdk.getAppId();
        // The checks run in the order app id, sender id, context, so with both app id and sender
        // id missing only the app id error is reported.
        if (appId == null) {
            onCompleteListener.invoke(new CommandResult.Failure<>(FeatureError.MissingParameterError.AppIdParameter.INSTANCE));
            return;
        }

        String senderId = sdk.getSenderId();
        if (senderId == null) {
            onCompleteListener.invoke(new CommandResult.Failure<>(FeatureError.MissingParameterError.SenderIdParameter.INSTANCE));
            return;
        }

        Context applicationContext = sdk.getContext();
        if (applicationContext == null) {
            onCompleteListener.invoke(new CommandResult.Failure<>(FeatureError.MissingParameterError.ContextParameter.INSTANCE));
            return;
        }

        if (pushCache == null) {
            pushCache = new EventsManager(sdk.getContext());
        }

        com.bd.android.connect.push.FcmManager pushManager = this.getPushManager(applicationContext);
        // The listener is wrapped in DispatchCallback, which turns the returned push id into a
        // PushResult.
        pushManager.registerPush(senderId, "", appId, "event", null, new DispatchCallback(onCompleteListener));
    }

    /**
     * Adapter from the push layer's callback interface to the caller's function; only onSuccess
     * forwards a result.
     */
    public static final class DispatchCallback implements PushCallback {
        final Function1<CommandResult<?, ?>, Unit> callback;

        DispatchCallback(Function1<? super CommandResult<?, ?>, Unit> listener) {
            // The cast narrows the listener's wildcard type so invoke accepts a CommandResult<?,
            // ?> argument.
            this.callback = (Function1<CommandResult<?, ?>, Unit>) listener;
        }

        @Override
        public void onFailure(String reason, String details) {
        }

        @Override
        public void onSuccess(String pushId) {
            this.callback.invoke(new CommandResult.Success(new PushResult(pushId)));
        }
    }
}
