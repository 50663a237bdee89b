package app.accounts;

import app.features.Command;
import app.features.FeatureError;

import com.chilisecurity.security.R;
import com.lantavia.security.BDApplication;

/**
 * The message the account privacy screens show for a failed account command (the codes of the
 * breach monitoring cloud, as the account callbacks map them to commands).
 */
public final class LeakErrorMapper {
    public static final LeakErrorMapper INSTANCE = new LeakErrorMapper();

    private LeakErrorMapper() {
    }

    /** Null for no error. */
    public String getErrorMessage(FeatureError<? extends Command> error) {
        if (error == null) {
            return null;
        }
        int message = R.string.ap_error_generic;
        if (error instanceof FeatureError.ActionError) {
            Object action = ((FeatureError.ActionError<?>) error).getName();
            if (action instanceof Command.StartCommand) {
                // invalid address
                message = R.string.ap_error_invalid_email;
            } else if (action instanceof Command.PauseCommand) {
                // already monitored
                message = R.string.ap_error_already_added;
            } else if (action instanceof Command.ResetCommand) {
                // wrong validation code
                message = R.string.ap_error_invalid_code;
            }
        }
        return BDApplication.appContext.getString(message);
    }
}
