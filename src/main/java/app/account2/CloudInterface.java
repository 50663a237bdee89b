/*
 * Validates the start-up identifiers, wires up the cloud, login and subscription layers, starts
 * the dependent SDKs and then refreshes feature state; it also forwards session and login requests
 * to AccountApi and LoginManager. login ends in ConnectLoginManager.requireInstance(), and
 * initialize is where ConnectLoginManager.Companion.initialize runs. Bad input is reported as a
 * CommandResult.Failure carrying a missing-parameter error, except for null ids, which throw.
 */
package app.account2;

import android.content.Context;

import app.antimalware.AntimalwareSdk;
import app.applock2.AppLockManager;
import app.cloud2.CloudCommWrapper;
import app.features.CommandResult;
import app.features.EvrovioSdk;
import app.features.Feature;
import app.features.FeatureError;
import app.features.FeatureManager;
import app.features.SoundState;
import app.misc.MiscFeature;
import app.misc.MiscSdk;
import app.dorlador.FentaRel;
import accountprivacy.AccountPrivacyManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import soldeno.SoldeNoClient;
import sdk.logging.SdkLogger;

public class CloudInterface {

    /**
     * Returns Success(Unit) only when context is non-null and all four ids are non-empty. Null ids
     * throw from the checks below; empty ids yield a Failure naming the first empty one, in the
     * order appId, partnerId, senderId, nimbusClientId.
     */
    public final CommandResult<Object, Feature> initialize(Context context, String appId, String partnerId, String senderId, String nimbusClientId, SoundState soundStateParams) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(partnerId, "partnerId");
        Intrinsics.checkNotNullParameter(senderId, "senderId");
        Intrinsics.checkNotNullParameter(nimbusClientId, "nimbusClientId");

        // The sound-state config is applied before any validation, so it is stored even when
        // initialize then returns a Failure.
        if (soundStateParams != null) {
            EvrovioSdk.INSTANCE.setConfig(soundStateParams);
        }

        if (context == null) {
            return new CommandResult.Failure<>(FeatureError.MissingParameterError.ContextParameter.INSTANCE);
        }

        if (appId.length() == 0) {
            return new CommandResult.Failure<>(FeatureError.MissingParameterError.AppIdParameter.INSTANCE);
        }

        if (partnerId.length() == 0) {
            return new CommandResult.Failure<>(FeatureError.MissingParameterError.PartnerIdParameter.INSTANCE);
        }

        if (senderId.length() == 0) {
            return new CommandResult.Failure<>(FeatureError.MissingParameterError.SenderIdParameter.INSTANCE);
        }

        if (nimbusClientId.length() == 0) {
            return new CommandResult.Failure<>(FeatureError.MissingParameterError.NimbusClientIdParameter.INSTANCE);
        }

        // Example: partnerId "p1" and appId "a1" give "p1.a1", which goes to both the login
        // manager and the SDK init.
        String epApplicationId = partnerId + "." + appId;

        // The lower layers are initialised before EvrovioSdk.init, and logging is configured only
        // after it.
        CloudCommWrapper.initialize(context, nimbusClientId);
        com.bd.android.connect.login.ConnectLoginManager.Companion.initialize(context, epApplicationId, partnerId, senderId);
        com.bd.android.connect.subscriptions.SubscriptionManager.initialize(context, senderId);

        EvrovioSdk.INSTANCE.init(context, partnerId, epApplicationId, senderId, nimbusClientId);

        SoundState config = EvrovioSdk.INSTANCE.getConfig();
        // Logging is enabled only if a config is present and reports isPlaying(); with no config
        // it is configured off.
        SdkLogger.instance.configure(config != null && config.isPlaying());

        // initialize sdks
        initSdks();

        // update features
        FeatureManager.instance.updateFeatureState();

        return new CommandResult.Success<>(Unit.INSTANCE);
    }

    /**
     * Fetch the account session.
     *
     * @param callback A callback receiving the result.
     */
    public void fetchSession(Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        AccountApi.INSTANCE.getAccountInfo(callback);
    }

    /**
     * This command performs login using a token.
     *
     * @param token         the token
     * @param loginType     One of {@link LoginType}
     * @param loginResponse A callback to receive the operation result/error
     */
    public void login(String token, LoginType loginType, Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> loginResponse) {
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(loginType, "loginType");
        Intrinsics.checkNotNullParameter(loginResponse, "loginResponse");
        // Choosing between native and autologin happens inside LoginManager; this method adds only
        // the null checks.
        LoginManager.instance.login(token, loginType, loginResponse);
    }

    /**
     * Initialize SDKs
     */
    private void initSdks() {
        // Starts each dependent component in this fixed sequence; MiscFeature is disabled before
        // MiscSdk is started.
        FentaRel.INSTANCE.startFentaRel();
        AccountPrivacyManager.instance.sendInitBroadcast();

        MiscFeature.INSTANCE.disable();

        AppLockManager.instance.sendStartBroadcast();
        MiscSdk.INSTANCE.start();
        AntimalwareSdk.instance.startScanSdk();

        SoldeNoClient.instance.connect();
    }
}
