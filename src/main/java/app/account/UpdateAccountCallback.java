/*
 * Converts the repository's reply to an enabled-state check into a CommandResult on the SetEnabled
 * command, then invokes the command's callback. Unlike the other callbacks, success is code 161 or
 * 162. Other codes use the shared HTTP, communication or unknown error mapping.
 */
package app.account;

import accountprivacy.PrivacyCommand;

import app.features.CommandResult;
import app.features.FeatureError;
import app.features.LoginError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import breach.IntActionListener;

public final class UpdateAccountCallback implements IntActionListener {
    final PrivacyCommand.SetEnabled cmd;

    @Override // breach.IntActionListener
    public void onAction(int actionCode) {
        CommandResult result;
        // Either 161 or 162 counts as success with no payload. A code of 0 is not success here and
        // ends in the unknown error branch.
        if (actionCode == 162 || actionCode == 161) {
            result = new CommandResult.Success(Unit.INSTANCE);
        } else {
            // Codes 400 to 600 inclusive give HttpError with the code. Code -102 gives the
            // communication error, and anything else, such as 0, gives the unknown error.
            if (400 <= actionCode && 600 >= actionCode) {
                result = new CommandResult.Failure(new FeatureError.HttpError(actionCode));
            } else if (actionCode == -102) {
                result = new CommandResult.Failure(new FeatureError.ServerError(new LoginError.CommunicationError(-102)));
            } else {
                result = new CommandResult.Failure(new FeatureError.ServerError(LoginError.factory.unknownError()));
            }
        }
        Function1 callback = this.cmd.getCallback();
        // The result is written to the command before the callback receives it.
        this.cmd.setResult(result);
        callback.invoke(result);
    }

    UpdateAccountCallback(PrivacyCommand.SetEnabled setEnabled) {
        this.cmd = setEnabled;
    }
}
