package accountprivacy;

import java.util.List;

import app.features.Command;
import app.features.CommandLogger;
import app.features.CommandResult;
import app.features.Marker;

import mj.r_2;

import xj.l_2;

/**
 * Command used to communicate with AccPrivacy and retrieve data form it
 */
public class PrivacyCommand<T> extends CommandLogger {
    /**
     * Each subclass also keeps this same object in its own field, typed with its concrete result
     * type.
     */
    private final l_2<CommandResult<? extends T, ? extends Command>, r_2> callback;

    public PrivacyCommand(l_2<? super CommandResult<? extends T, ? extends Command>, r_2> cmdCallback) {
        // Unchecked cast that turns the wildcard into a fixed type; nothing is checked at runtime.
        this.callback = (l_2<CommandResult<? extends T, ? extends Command>, r_2>) cmdCallback;
    }

    public final l_2<CommandResult<? extends T, ? extends Command>, r_2> getCallback() {
        return this.callback;
    }

    public static final class AddEmail extends PrivacyCommand<r_2> {
        private final String email;
        private final l_2<CommandResult<r_2, ? extends Command>, r_2> callback2;

        public AddEmail(String email, l_2<? super CommandResult<r_2, ? extends Command>, r_2> callback) {
            // Raw cast to fit the base constructor; the base and callback2 then hold the same
            // object.
            super((l_2) callback);
            this.email = email;
            this.callback2 = (l_2<CommandResult<r_2, ? extends Command>, r_2>) callback;
        }

        public final l_2<CommandResult<r_2, ? extends Command>, r_2> getCallback2() {
            return this.callback2;
        }

        public final String getEmail() {
            return this.email;
        }
    }


    public static final class SetEnabled extends PrivacyCommand<r_2> {
        private final boolean enabled;
        private final l_2<CommandResult<r_2, ? extends Command>, r_2> callback3;

        public SetEnabled(boolean enabled, l_2<? super CommandResult<r_2, ? extends Command>, r_2> callback) {
            super((l_2) callback);
            this.enabled = enabled;
            this.callback3 = (l_2<CommandResult<r_2, ? extends Command>, r_2>) callback;
        }

        public final l_2<CommandResult<r_2, ? extends Command>, r_2> getCallback3() {
            return this.callback3;
        }

        public final boolean getEnabled() {
            return this.enabled;
        }
    }


    public static final class ReportLeak extends PrivacyCommand<r_2> {
        private final PrivacyLeak leak;
        private final l_2<CommandResult<r_2, ? extends Command>, r_2> callback4;

        public ReportLeak(PrivacyLeak leak, l_2<? super CommandResult<r_2, ? extends Command>, r_2> callback) {
            super((l_2) callback);
            this.leak = leak;
            this.callback4 = (l_2<CommandResult<r_2, ? extends Command>, r_2>) callback;
        }

        public final l_2<CommandResult<r_2, ? extends Command>, r_2> getCallback4() {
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
        private final l_2<CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, r_2> callback5;

        public GetAccounts(l_2<? super CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, r_2> callback) {
            // Raw cast; getCallback() and getCallback5() return the same object.
            super((l_2) callback);
            this.callback5 = (l_2<CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, r_2>) callback;
        }

        public final l_2<CommandResult<? extends List<AccountPrivacyData>, ? extends Command>, r_2> getCallback5() {
            return this.callback5;
        }
    }


    public static final class CheckEmail extends PrivacyCommand<r_2> {
        private final String email;
        private final l_2<CommandResult<r_2, ? extends Command>, r_2> callback6;

        public CheckEmail(String email, l_2<? super CommandResult<r_2, ? extends Command>, r_2> callback) {
            super((l_2) callback);
            this.email = email;
            this.callback6 = (l_2<CommandResult<r_2, ? extends Command>, r_2>) callback;
        }

        public final l_2<CommandResult<r_2, ? extends Command>, r_2> getCallback6() {
            return this.callback6;
        }


        public final String getEmail() {
            return this.email;
        }
    }


    public static final class ConfirmEmail extends PrivacyCommand<r_2> {
        private final String email;
        private final l_2<CommandResult<r_2, ? extends Command>, r_2> callback7;

        public ConfirmEmail(String email, l_2<? super CommandResult<r_2, ? extends Command>, r_2> callback) {
            super((l_2) callback);
            this.email = email;
            this.callback7 = (l_2<CommandResult<r_2, ? extends Command>, r_2>) callback;
        }

        public final l_2<CommandResult<r_2, ? extends Command>, r_2> getCallback7() {
            return this.callback7;
        }


        public final String getEmail() {
            return this.email;
        }
    }


    /**
     * Carries both the email and the code, which are passed as given.
     */
    public static final class VerifyEmail extends PrivacyCommand<r_2> {
        private final String email;
        private final String code;
        private final l_2<CommandResult<r_2, ? extends Command>, r_2> callback8;

        public VerifyEmail(String email, String code, l_2<? super CommandResult<r_2, ? extends Command>, r_2> callback) {
            super((l_2) callback);
            this.email = email;
            this.code = code;
            this.callback8 = (l_2<CommandResult<r_2, ? extends Command>, r_2>) callback;
        }

        public final l_2<CommandResult<r_2, ? extends Command>, r_2> getCallback8() {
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
    public static final class Idle extends Marker {
        public static final Idle instance = new Idle();

        private Idle() {
        }
    }

    /**
     * The constructor is private, so instance is the only Done and can be compared by identity.
     */
    public static final class Done extends Marker {
        public static final Done instance = new Done();

        private Done() {
        }
    }
}
