package accountprivacy;

import java.util.List;

import app.features.Command;
import app.features.CommandLogger;
import app.features.CommandResult;
import com.lantavia.evrovio.sdk.core.Events;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * Command used to communicate with AccPrivacy and retrieve data form it
 */
public class PrivacyCommand<T> extends CommandLogger {
    /**
     * Each subclass also keeps this same object in its own field, typed with its concrete result
     * type.
     */
    private final Function1<CommandResult<? extends T, ? extends Command>, Unit> callback;
    /** The outcome handed to the callback, kept on the command. */
    private CommandResult<? extends T, ? extends Command> result;

    public PrivacyCommand(Function1<? super CommandResult<? extends T, ? extends Command>, Unit> cmdCallback) {
        // Unchecked cast that turns the wildcard into a fixed type; nothing is checked at runtime.
        this.callback = (Function1<CommandResult<? extends T, ? extends Command>, Unit>) cmdCallback;
    }

    public final Function1<CommandResult<? extends T, ? extends Command>, Unit> getCallback() {
        return this.callback;
    }

    public final void setResult(CommandResult<? extends T, ? extends Command> result) {
        this.result = result;
    }

    public static final class AddEmail extends PrivacyCommand<Unit> {
        private final String email;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> callback2;

        public AddEmail(String email, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            // Raw cast to fit the base constructor; the base and callback2 then hold the same
            // object.
            super((Function1) callback);
            this.email = email;
            this.callback2 = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getCallback2() {
            return this.callback2;
        }

        public final String getEmail() {
            return this.email;
        }
    }


    public static final class SetEnabled extends PrivacyCommand<Unit> {
        private final boolean enabled;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> callback3;

        public SetEnabled(boolean enabled, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.enabled = enabled;
            this.callback3 = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getCallback3() {
            return this.callback3;
        }

        public final boolean getEnabled() {
            return this.enabled;
        }
    }


    public static final class ReportLeak extends PrivacyCommand<Unit> {
        private final PrivacyLeak leak;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> callback4;

        public ReportLeak(PrivacyLeak leak, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.leak = leak;
            this.callback4 = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getCallback4() {
            return this.callback4;
        }

        public final PrivacyLeak getLeak() {
            return this.leak;
        }
    }


    /**
     * The base type uses List<? extends AccountPrivacyData>, while callback5 is declared with
     * List<AccountPrivacyData>.
     */
    public static final class GetAccounts extends PrivacyCommand<List<? extends AccountPrivacyData>> {
        private final Function1<CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, Unit> callback5;

        public GetAccounts(Function1<? super CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, Unit> callback) {
            // Raw cast; getCallback() and getCallback5() return the same object.
            super((Function1) callback);
            this.callback5 = (Function1<CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, Unit> getCallback5() {
            return this.callback5;
        }
    }


    public static final class CheckEmail extends PrivacyCommand<Unit> {
        private final String email;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> callback6;

        public CheckEmail(String email, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.email = email;
            this.callback6 = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getCallback6() {
            return this.callback6;
        }


        public final String getEmail() {
            return this.email;
        }
    }


    public static final class ConfirmEmail extends PrivacyCommand<Unit> {
        private final String email;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> callback7;

        public ConfirmEmail(String email, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.email = email;
            this.callback7 = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getCallback7() {
            return this.callback7;
        }


        public final String getEmail() {
            return this.email;
        }
    }


    /**
     * Carries both the email and the code, which are passed as given.
     */
    public static final class VerifyEmail extends PrivacyCommand<Unit> {
        private final String email;
        private final String code;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> callback8;

        public VerifyEmail(String email, String code, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.email = email;
            this.code = code;
            this.callback8 = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getCallback8() {
            return this.callback8;
        }


        public final String getCode() {
            return this.code;
        }


        public final String getEmail() {
            return this.email;
        }
    }

    /**
     * The constructor is private, so instance is the only Idle and can be compared by identity.
     */
    public static final class Idle extends Events {
        public static final Idle instance = new Idle();

        private Idle() {
        }
    }

    /**
     * The constructor is private, so instance is the only Done and can be compared by identity.
     */
    public static final class Done extends Events {
        public static final Done instance = new Done();

        private Done() {
        }
    }
}
