/*
 * Connects the privacy manager's events to the breach repository. Call addListener to register the
 * inner listener. From then on, enable and disable events attach or detach the repository observer
 * and store the flag in feature settings. Command events start initialization on demand and then
 * route each command to a handler. Each handler calls one repository method and passes a callback
 * object that converts the returned action code into a CommandResult on that command. The
 * repository is created lazily and shared, and the initialized flag is static, so it applies to
 * every controller instance.
 */
package app.account;

import android.content.Context;
import android.util.Log;

import accountprivacy.AccountPrivacyManager;
import accountprivacy.PrivacyCommand;

import app.context.AppContext;
import app.features.EvrovioSdk;
import app.features.FeatureSettings;

import breach.AccountsRepository;
import breach.RemoteBreachRepository;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AccountController {
    public static final Companion Companion = new Companion(null);
    /**
     * Set to true only by a successful initialize, meaning not disabled and a context was
     * available. Until then every enable or command event calls initialize again.
     */
    private static boolean initialized;
    private final AccountCallbacks callbacks;
    private final boolean disabled;
    /**
     * Resolved on the first getManager call through ManagerInitializer, so a controller can be
     * built before the repository exists.
     */
    private final Lazy<AccountsRepository> manager;
    /**
     * Created once and registered by addListener. Events only reach this controller after that
     * call.
     */
    private final PrivacyEventListener listener;

    public final class PrivacyEventListener implements AccountPrivacyManager.PrivacyListener {
        PrivacyEventListener() {
        }

        @Override // accountprivacy.AccountPrivacyManager.PrivacyListener
        public void onEnabledChanged(boolean enabled) {
            // When enabling, initialization comes before attaching so the repository has its
            // context before it gets an observer. The setting is stored on both branches.
            if (enabled) {
                if (!AccountController.isInitialized()) {
                    AccountController.this.initialize();
                }
                AccountController.this.attachCallbacks();
            } else {
                AccountController.this.detachCallbacks();
            }
            AccountController.this.setEnabled(enabled);
        }

        @Override // accountprivacy.AccountPrivacyManager.PrivacyListener
        public void onCommand(PrivacyCommand<?> cmd) {
            // Commands can arrive before any enable event, so initialization is checked here too.
            // Dispatch still runs if initialize leaves the flag false.
            if (!AccountController.isInitialized()) {
                AccountController.this.initialize();
            }
            AccountController.this.dispatch(cmd);
        }
    }

    public AccountController(boolean disabled) {
        this.disabled = disabled;
        this.callbacks = new AccountCallbacks();
        this.manager = LazyKt.lazy(ManagerInitializer.INSTANCE);
        this.listener = new PrivacyEventListener();
    }

    // Default-argument constructor: bit 0 of the mask selects the default value (false) for disabled.
    public AccountController(boolean disabled, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : disabled);
    }

    public static final boolean isInitialized() {
        return initialized;
    }

    /**
     * Does nothing when disabled or when the SDK has no context, which leaves initialized false.
     * Otherwise it sets up AppContext with the context and app id, then gives the repository the
     * context and a remote data source, and only then sets the flag.
     */
    public final void initialize() {
        Log.d("DebugTest", "Account Privacy init");
        if (!this.disabled) {
            EvrovioSdk evrovioSdk = EvrovioSdk.INSTANCE;
            Context context = evrovioSdk.getContext();
            if (context != null) {
                AppContext.INSTANCE.init(context, String.valueOf(evrovioSdk.getAppId()));
                getManager().init(context, new RemoteBreachRepository());
                initialized = true;
            }
        }
    }

    /**
     * Picks a handler by the command's runtime type. Command types not listed here are ignored,
     * and their callback is never invoked.
     */
    public void dispatch(PrivacyCommand<?> cmd) {
        if (cmd instanceof PrivacyCommand.AddEmail) {
            handleAddAccount((PrivacyCommand.AddEmail) cmd);
        } else if (cmd instanceof PrivacyCommand.VerifyEmail) {
            handleRegister((PrivacyCommand.VerifyEmail) cmd);
        } else if (cmd instanceof PrivacyCommand.SetEnabled) {
            handleUpdateAccount((PrivacyCommand.SetEnabled) cmd);
        } else if (cmd instanceof PrivacyCommand.ReportLeak) {
            handleRemoveAccount((PrivacyCommand.ReportLeak) cmd);
        } else if (cmd instanceof PrivacyCommand.GetAccounts) {
            handleAccountsList((PrivacyCommand.GetAccounts) cmd);
        } else if (cmd instanceof PrivacyCommand.CheckEmail) {
            handleQueryAccount((PrivacyCommand.CheckEmail) cmd);
        } else if (cmd instanceof PrivacyCommand.ConfirmEmail) {
            handleLogin((PrivacyCommand.ConfirmEmail) cmd);
        }
    }

    public final AccountsRepository getManager() {
        return this.manager.getValue();
    }

    public final void addListener() {
        AccountPrivacyManager.instance.register(this.listener);
    }

    /**
     * Registers the same callbacks instance that detachCallbacks later unregisters, so the two
     * calls pair up.
     */
    public void attachCallbacks() {
        getManager().registerObserver(this.callbacks);
    }

    public void handleAddAccount(PrivacyCommand.AddEmail cmd) {
        getManager().addAccount(cmd.getEmail(), new AddAccountCallback(cmd));
    }

    /**
     * Passes the command's enabled value to the repository check. The result arrives through
     * UpdateAccountCallback.
     */
    public void handleUpdateAccount(PrivacyCommand.SetEnabled cmd) {
        getManager().performCheck(cmd.getEnabled(), new UpdateAccountCallback(cmd));
    }

    public void handleRemoveAccount(PrivacyCommand.ReportLeak cmd) {
        getManager().discardLeak(cmd.getLeak(), new RemoveAccountCallback(cmd));
    }

    public void handleAccountsList(PrivacyCommand.GetAccounts cmd) {
        getManager().listAccounts(new AccountsListCallback(cmd));
    }

    public void handleQueryAccount(PrivacyCommand.CheckEmail cmd) {
        getManager().removeAccount(cmd.getEmail(), new QueryAccountCallback(cmd));
    }

    public void handleLogin(PrivacyCommand.ConfirmEmail cmd) {
        getManager().resendValidation(cmd.getEmail(), new LoginCallback(cmd));
    }

    public void handleRegister(PrivacyCommand.VerifyEmail cmd) {
        getManager().validateAccount(cmd.getEmail(), cmd.getCode(), new RegisterCallback(cmd));
    }

    /**
     * Stores the module's enabled state in feature settings. It runs for both enable and disable
     * events.
     */
    public void setEnabled(boolean enabled) {
        FeatureSettings.INSTANCE.setPrivacyModuleEnabled(enabled);
    }

    public void detachCallbacks() {
        getManager().unregisterObserver(this.callbacks);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
