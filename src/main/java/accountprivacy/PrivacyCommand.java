/*
 * Defines the privacy requests as command objects that carry their inputs and a callback taking a
 * CommandResult. AccountPrivacyManager passes them to its listener or queues them, and it calls
 * getCallback itself only to report a missing context. Each subclass stores the same callback
 * object twice: in the base class, through a raw cast that fits the generic base type, and in
 * typedCallback with its own exact type. setResult only stores an outcome on the command and never
 * invokes the callback. Idle and Done are field-less singleton Events.
 */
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
     * Final and set only in the constructor; the manager reads it through getCallback to deliver
     * failures.
     */
    private final Function1<CommandResult<? extends T, ? extends Command>, Unit> callback;
    /** The outcome handed to the callback, kept on the command. */
    private CommandResult<? extends T, ? extends Command> result;

    /**
     * The unchecked cast narrows a callback declared with ? super to the exact stored type.
     * Because a function that accepts a supertype also accepts the narrower result, calling it is
     * sound.
     */
    public PrivacyCommand(Function1<? super CommandResult<? extends T, ? extends Command>, Unit> cmdCallback) {
        this.callback = (Function1<CommandResult<? extends T, ? extends Command>, Unit>) cmdCallback;
    }

    public final Function1<CommandResult<? extends T, ? extends Command>, Unit> getCallback() {
        return this.callback;
    }

    /**
     * Only records the result; invoking the callback is left to whoever handles the command.
     */
    public final void setResult(CommandResult<? extends T, ? extends Command> result) {
        this.result = result;
    }

    /**
     * Carries one email address; its result type is Unit, so success carries no value.
     */
    public static final class AddEmail extends PrivacyCommand<Unit> {
        private final String email;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> typedCallback;

        /**
         * Both callback fields point to the same function, so calling getCallback or
         * getTypedCallback has the same effect.
         */
        public AddEmail(String email, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            // Raw cast to fit the base constructor; the base and typedCallback then hold the same
            // object.
            super((Function1) callback);
            this.email = email;
            this.typedCallback = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getTypedCallback() {
            return this.typedCallback;
        }

        public final String getEmail() {
            return this.email;
        }
    }


    /**
     * Carries an enabled flag as a command for the listener's onCommand, separate from the
     * manager's setEnabledState path, which uses onEnabledChanged.
     */
    public static final class SetEnabled extends PrivacyCommand<Unit> {
        private final boolean enabled;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> typedCallback;

        public SetEnabled(boolean enabled, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.enabled = enabled;
            this.typedCallback = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getTypedCallback() {
            return this.typedCallback;
        }

        public final boolean getEnabled() {
            return this.enabled;
        }
    }


    /**
     * Carries one PrivacyLeak for the listener; its result type is Unit.
     */
    public static final class ReportLeak extends PrivacyCommand<Unit> {
        private final PrivacyLeak leak;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> typedCallback;

        public ReportLeak(PrivacyLeak leak, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.leak = leak;
            this.typedCallback = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getTypedCallback() {
            return this.typedCallback;
        }

        public final PrivacyLeak getLeak() {
            return this.leak;
        }
    }


    /**
     * The base type uses List<? extends AccountPrivacyData>, while typedCallback is declared with
     * List<AccountPrivacyData>.
     */
    public static final class GetAccounts extends PrivacyCommand<List<? extends AccountPrivacyData>> {
        /**
         * Typed view of the same callback the base class stores, declared with
         * List<AccountPrivacyData> instead of the base's wildcard element type.
         */
        private final Function1<CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, Unit> typedCallback;

        public GetAccounts(Function1<? super CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, Unit> callback) {
            // Raw cast; getCallback() and getTypedCallback() return the same object.
            super((Function1) callback);
            this.typedCallback = (Function1<CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, Unit> getTypedCallback() {
            return this.typedCallback;
        }
    }


    /**
     * Carries one email address; its result type is Unit.
     */
    public static final class CheckEmail extends PrivacyCommand<Unit> {
        private final String email;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> typedCallback;

        public CheckEmail(String email, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.email = email;
            this.typedCallback = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getTypedCallback() {
            return this.typedCallback;
        }


        public final String getEmail() {
            return this.email;
        }
    }


    /**
     * Carries one email address; its result type is Unit.
     */
    public static final class ConfirmEmail extends PrivacyCommand<Unit> {
        private final String email;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> typedCallback;

        public ConfirmEmail(String email, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.email = email;
            this.typedCallback = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getTypedCallback() {
            return this.typedCallback;
        }


        public final String getEmail() {
            return this.email;
        }
    }


    /**
     * Carries an email and a code string together; its result type is Unit.
     */
    public static final class VerifyEmail extends PrivacyCommand<Unit> {
        private final String email;
        private final String code;
        private final Function1<CommandResult<Unit, ? extends Command>, Unit> typedCallback;

        public VerifyEmail(String email, String code, Function1<? super CommandResult<Unit, ? extends Command>, Unit> callback) {
            super((Function1) callback);
            this.email = email;
            this.code = code;
            this.typedCallback = (Function1<CommandResult<Unit, ? extends Command>, Unit>) callback;
        }

        public final Function1<CommandResult<Unit, ? extends Command>, Unit> getTypedCallback() {
            return this.typedCallback;
        }


        public final String getCode() {
            return this.code;
        }


        public final String getEmail() {
            return this.email;
        }
    }

    /**
     * The private constructor allows only the single instance, so it can be compared by identity.
     */
    public static final class Idle extends Events {
        public static final Idle instance = new Idle();

        private Idle() {
        }
    }

    /**
     * The private constructor allows only the single instance, so it can be compared by identity.
     */
    public static final class Done extends Events {
        public static final Done instance = new Done();

        private Done() {
        }
    }
}
