/*
 * Gates and dispatches feature commands. send asks isAllowed, which first requires a logged-in
 * session, then refreshes feature state from subscriptions, then reads the flag that guards the
 * command's type. A rejected command has its callback invoked with a failure, either not-logged-in
 * or a no-subscription server error, and is then dropped; an accepted one is handed to the
 * singleton that owns its feature. The instanceof chains in isLoggedIn, isAllowed and send list
 * the same command types, so a new type has to be added to all three.
 */
package app.features;

import app.antimalware.AntimalwareSdk;
import app.antimalware.ScanCommand;
import app.dorlador.WebCommand;
import app.dorlador.FentaRel;
import app.antitheft.AntitheftCommand;
import app.antitheft.AntitheftManager;
import accountprivacy.AccountPrivacyManager;
import accountprivacy.PrivacyCommand;
import app.applock2.AppLockCommand;
import app.applock2.AppLockManager;
import ncc.NccCommand;
import ncc.NccManager;
import soldeno.SoldeNoClient;
import soldeno.SoldeNoCommand;
import sdk.logging.SdkLogger;
import com.bd.android.connect.login.LoginSession;

public final class CommandRouter implements CommandSink {
    public boolean isAllowed(CommandLogger cmd) {
        // When this is false, isLoggedIn has already invoked the command's callback with the
        // not-logged-in failure.
        boolean loggedIn = isLoggedIn(cmd);
        boolean allowed = false;
        if (!loggedIn) {
            SdkLogger.instance.verboseSdk("Not logged in. Disabling all");
            // Without a session no feature stays on: every feature is switched off before the
            // command is rejected.
            FeatureManager.instance.disableAllFeatures();
            return false;
        }
        FeatureManager manager = FeatureManager.instance;
        // Recomputed on every command so the flags read below come from the current subscription
        // data, not from the previous call.
        manager.updateFeatureState();
        if (cmd instanceof ScanCommand) {
            allowed = manager.isSecurityEnabled();
            // The failure goes to the callback here because send only logs a rejected command and
            // returns.
            if (!allowed) {
                ((ScanCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(new FeatureError.ServerError(LoginError.NoSubscriptionError.instance)));
            }
        } else if (cmd instanceof WebCommand) {
            // Web commands are gated on the FentaRel setting, which updateFeatureState turns on
            // for the security feature or either ncc variant.
            allowed = FeatureSettings.INSTANCE.isFentaRelEnabled();
            if (!allowed) {
                ((WebCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(new FeatureError.ServerError(LoginError.NoSubscriptionError.instance)));
            }
        } else if (cmd instanceof PrivacyCommand) {
            allowed = manager.isPrivacyEnabled();
            if (!allowed) {
                ((PrivacyCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(new FeatureError.ServerError(LoginError.NoSubscriptionError.instance)));
            }
        } else if (cmd instanceof AntitheftCommand) {
            allowed = FeatureSettings.INSTANCE.isAntitheftEnabled();
            if (!allowed) {
                ((AntitheftCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(new FeatureError.ServerError(LoginError.NoSubscriptionError.instance)));
            }
        } else if (cmd instanceof AppLockCommand) {
            allowed = FeatureSettings.INSTANCE.isAppLockEnabled();
            if (!allowed) {
                ((AppLockCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(new FeatureError.ServerError(LoginError.NoSubscriptionError.instance)));
            }
        } else if (cmd instanceof NccCommand) {
            // NccCommand is gated by the scam alert setting, while SoldeNoCommand is gated by the
            // SoldeNo setting.
            allowed = FeatureSettings.INSTANCE.isZenlaVexEnabled();
            if (!allowed) {
                ((NccCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(new FeatureError.ServerError(LoginError.NoSubscriptionError.instance)));
            }
        } else if (cmd instanceof SoldeNoCommand) {
            // isNccEnabled reads the SoldeNo setting, which updateFeatureState sets from the
            // ncc_full or ncc_lite features.
            allowed = manager.isNccEnabled();
            if (!allowed) {
                ((SoldeNoCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(new FeatureError.ServerError(LoginError.NoSubscriptionError.instance)));
            }
        }
        // A command of any other type leaves this false and gets no callback.
        return allowed;
    }

    public final boolean isLoggedIn(CommandLogger cmd) {
        // With no session, each known command type is failed through its own callback; an unknown
        // type gets none, and false is returned either way.
        if (LoginSession.isLoggedIn()) {
            return true;
        }
        if (cmd instanceof ScanCommand) {
            ((ScanCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(FeatureError.NotLoggedInError.INSTANCE));
        } else if (cmd instanceof WebCommand) {
            ((WebCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(FeatureError.NotLoggedInError.INSTANCE));
        } else if (cmd instanceof PrivacyCommand) {
            ((PrivacyCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(FeatureError.NotLoggedInError.INSTANCE));
        } else if (cmd instanceof AntitheftCommand) {
            ((AntitheftCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(FeatureError.NotLoggedInError.INSTANCE));
        } else if (cmd instanceof AppLockCommand) {
            ((AppLockCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(FeatureError.NotLoggedInError.INSTANCE));
        } else if (cmd instanceof NccCommand) {
            ((NccCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(FeatureError.NotLoggedInError.INSTANCE));
        } else if (cmd instanceof SoldeNoCommand) {
            ((SoldeNoCommand) cmd).getCallback().invoke(new CommandResult.Failure<>(FeatureError.NotLoggedInError.INSTANCE));
        }
        return false;
    }

    @Override
    public void send(CommandLogger cmd) {
        // The rejection reason was already reported to the callback inside isAllowed, so only a
        // log line is added here.
        if (!isAllowed(cmd)) {
            SdkLogger.instance.verboseSdk("Cannot send command: " + cmd);
            return;
        }
        // Each command type goes to the singleton that owns it; a command matching none of these
        // branches was already rejected above.
        if (cmd instanceof ScanCommand) {
            AntimalwareSdk.instance.sendCommand((ScanCommand) cmd);
        } else if (cmd instanceof WebCommand) {
            FentaRel.INSTANCE.sendCommand((WebCommand) cmd);
        } else if (cmd instanceof AntitheftCommand) {
            AntitheftManager.instance.send((AntitheftCommand) cmd);
        } else if (cmd instanceof PrivacyCommand) {
            AccountPrivacyManager.instance.sendCommand((PrivacyCommand) cmd);
        } else if (cmd instanceof AppLockCommand) {
            AppLockManager.instance.send((AppLockCommand) cmd);
        } else if (cmd instanceof NccCommand) {
            NccManager.instance.sendCommand((NccCommand) cmd);
        } else if (cmd instanceof SoldeNoCommand) {
            SoldeNoClient.instance.sendCommand((SoldeNoCommand) cmd);
        }
    }
}
