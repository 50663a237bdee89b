/*
 * Singleton that turns a token into a call on the connect login manager and converts the integer
 * status into a CommandResult for the caller. Native tokens go through loginWithTempToken with a
 * listener from createLoginCallback; autologin tokens go through performAutoLogin with a plain
 * result adapter. Status 200 becomes a Success carrying that code, and any other status is mapped
 * by toError to a server or HTTP error. On the sync-enabled path, a successful login can also
 * dispatch the SDK config's sound name through PushDispatcher.
 */
package app.account2;

import app.features.CommandResult;
import app.features.EvrovioSdk;
import app.features.Feature;
import app.features.FeatureError;
import app.features.LoginError;
import app.features.SoundState;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoginManager {
    public static final LoginManager instance;

    private LoginManager() {
    }

    static {
        instance = new LoginManager();
    }

    /**
     * Builds the listener for loginWithTempToken. The autoLogin flag decides whether a 200 status
     * also runs syncAccountInfo before the caller is notified.
     */
    private final com.bd.android.connect.login.ConnectLoginManager.LoginListener createLoginCallback(
            final Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> loginResponse,
            final boolean autoLogin
    ) {
        return (int x) -> deliverLoginResultAndSync(autoLogin, loginResponse, x);
    }

    /**
     * Log in with an autologin token
     *
     * @param token         Autologin token
     * @param loginResponse A callback to receive the operation result/error
     */
    public final void autoLogin(
            String token,
            Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> loginResponse
    ) {
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(loginResponse, "loginResponse");

        // Autologin results skip the sync step and go straight through deliverLoginResult.
        com.bd.android.connect.login.ConnectLoginManager.requireInstance().performAutoLogin(
                token,
                (int x) -> deliverLoginResult(loginResponse, x)
        );
    }

    /**
     * Log in with a user token
     *
     * @param token         User token
     * @param loginResponse A callback to receive the operation result/error
     */
    public final void nativeLogin(String token, Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> loginResponse) {
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(loginResponse, "loginResponse");

        // The temp-token call gets the sync-capable listener, created here with autoLogin set to
        // false.
        com.bd.android.connect.login.ConnectLoginManager.requireInstance().loginWithTempToken(
                token,
                null,
                createLoginCallback(loginResponse, false)
        );
    }

    /**
     * This command performs login using a native token or an autologin token.
     *
     * @param token         Token
     * @param loginType     LoginType
     *                      NATIVE - a native token
     *                      AUTOLOGIN - an autologin token
     * @param loginResponse A callback to receive the operation result/error
     */
    public void login(String token, LoginType loginType, Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> loginResponse) {
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(loginType, "loginType");
        Intrinsics.checkNotNullParameter(loginResponse, "loginResponse");

        // Each LoginType constant has a branch, so every call reaches exactly one of nativeLogin
        // or autoLogin.
        switch (loginType) {
            case NATIVE:
                nativeLogin(token, loginResponse);
                break;
            case AUTOLOGIN:
                autoLogin(token, loginResponse);
                break;
        }
    }

    /**
     * Maps a non-success status in three steps. -4002 becomes a WrongCredentialsError server
     * error; other codes that Feature.fromErrorCode recognises become server errors with that
     * LoginError. Any remaining code, e.g. 503 if fromErrorCode returns null for it, becomes
     * HttpError(503).
     */
    public final FeatureError toError(int code) {
        FeatureError featureError;
        // -4002 is checked first, so it is never passed to fromErrorCode.
        if (code == -4002) {
            featureError = new FeatureError.ServerError(app.features.LoginError.WrongCredentialsError.instance);
        } else {
            LoginError fromErrorCode = Feature.Companion.fromErrorCode(code);
            if (fromErrorCode != null) {
                featureError = new FeatureError.ServerError(fromErrorCode);
            } else {
                featureError = new FeatureError.HttpError(code);
            }
        }
        return featureError;
    }

    /**
     * Does nothing when no SDK config is set or its sound name is null. Otherwise it dispatches
     * that name as push metadata and discards the outcome through the no-op callback.
     */
    private final void syncAccountInfo() {
        SoundState config = EvrovioSdk.INSTANCE.getConfig();
        if (config == null) return;

        String dispatchMeta = config.getSoundName();
        if (dispatchMeta != null) {
            PushDispatcher.instance.dispatch(dispatchMeta, IgnoreResultCallback.noOp);
        }
    }

    private static final void deliverLoginResult(
            final Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> loginResponse,
            int errorCode
    ) {
        Intrinsics.checkNotNullParameter(loginResponse, "$loginResponse");
        // Only exactly 200 counts as success, and the Success payload is the status code itself,
        // not account data.
        if (errorCode == 200) {
            loginResponse.invoke(new CommandResult.Success<>(errorCode));
        } else {
            loginResponse.invoke(new CommandResult.Failure<>(instance.toError(errorCode)));
        }
    }

    private static final void deliverLoginResultAndSync(
            final boolean autoLogin,
            final Function1<? super CommandResult<? extends Object, ? extends Object>, Unit> loginResponse,
            int errorCode
    ) {
        Intrinsics.checkNotNullParameter(loginResponse, "$loginResponse");
        if (errorCode == 200) {
            // The dispatch is issued before the caller's callback runs; its outcome is not
            // awaited.
            if (autoLogin) {
                instance.syncAccountInfo();
            }

            loginResponse.invoke(new CommandResult.Success<>(errorCode));
        } else {
            loginResponse.invoke(new CommandResult.Failure<>(instance.toError(errorCode)));
        }
    }

    /**
     * Callback that accepts any CommandResult and drops it after a null check; the single shared
     * noOp instance is used where a dispatch outcome is not needed.
     */
    static final class IgnoreResultCallback extends Lambda<Unit> implements Function1<CommandResult<?, ?>, Unit> {
        public static final IgnoreResultCallback noOp = new IgnoreResultCallback();

        IgnoreResultCallback() {
            // The 1 passed to Lambda is the function's arity, matching the single argument of
            // invoke.
            super(1);
        }

        public final void onResult(CommandResult<?, ?> it) {
            Intrinsics.checkNotNullParameter(it, "it");
        }

        @Override
        public Unit invoke(CommandResult<?, ?> it) {
            onResult(it);
            return Unit.INSTANCE;
        }
    }
}
