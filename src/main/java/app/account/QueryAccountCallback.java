/*
 * Converts the repository's reply for the CheckEmail command into a CommandResult with no payload,
 * then invokes the command's callback. Code 0 is the only success. Other codes become an HTTP,
 * communication or unknown failure.
 */
package app.account;

import accountprivacy.PrivacyCommand;

import app.features.CommandResult;
import app.features.FeatureError;
import app.features.LoginError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import breach.IntActionListener;

public final class QueryAccountCallback implements IntActionListener {
    final PrivacyCommand.CheckEmail cmd;

    @Override // breach.IntActionListener
    public void onAction(int actionCode) {
        CommandResult result;
        if (actionCode == 0) {
            result = new CommandResult.Success(Unit.INSTANCE);
        } else {
            // Codes 400 to 600 inclusive give HttpError with that code. For example, 403 gives
            // HttpError(403).
            if (400 <= actionCode && 600 >= actionCode) {
                result = new CommandResult.Failure(new FeatureError.HttpError(actionCode));
            } else if (actionCode == -102) {
                // Only -102 gets the communication error. Any other code, such as -1 or 700, gets
                // the unknown error.
                result = new CommandResult.Failure(new FeatureError.ServerError(new LoginError.CommunicationError(-102)));
            } else {
                result = new CommandResult.Failure(new FeatureError.ServerError(LoginError.factory.unknownError()));
            }
        }
        Function1 callback = this.cmd.getCallback();
        // The result is set on the command first, then handed to its callback.
        this.cmd.setResult(result);
        callback.invoke(result);
    }

    QueryAccountCallback(PrivacyCommand.CheckEmail checkEmail) {
        this.cmd = checkEmail;
    }
}
