/*
 * Converts the repository's reply to a resend-validation request into a CommandResult on the
 * ConfirmEmail command, then invokes that command's callback. Success is code 0. Codes 163, 32602
 * and 39150 to 39152 map to specific Command values. All other codes use the shared HTTP,
 * communication or unknown error mapping.
 */
package app.account;

import accountprivacy.PrivacyCommand;

import app.features.CommandResult;
import app.features.Command;
import app.features.FeatureError;
import app.features.LoginError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import breach.IntActionListener;

public final class LoginCallback implements IntActionListener {
    final PrivacyCommand.ConfirmEmail cmd;

    @Override // breach.IntActionListener
    public void onAction(int actionCode) {
        CommandResult result;
        if (actionCode == 0) {
            result = new CommandResult.Success(Unit.INSTANCE);
        } else if (actionCode == 163) {
            result = new CommandResult.Failure(new FeatureError.ActionError(new Command.ValueCommand(163)));
        } else if (actionCode == 32602) {
            result = new CommandResult.Failure(new FeatureError.ActionError(Command.StartCommand.INSTANCE));
        } else if (actionCode == 39150) {
            result = new CommandResult.Failure(new FeatureError.ActionError(Command.ResumeCommand.INSTANCE));
        } else if (actionCode == 39151) {
            result = new CommandResult.Failure(new FeatureError.ActionError(Command.MuteCommand.INSTANCE));
        } else if (actionCode == 39152) {
            result = new CommandResult.Failure(new FeatureError.ActionError(Command.UnmuteCommand.INSTANCE));
        } else {
            // Inclusive range 400 to 600. None of the specific codes above fall in it, so none of
            // them is shadowed.
            if (400 <= actionCode && 600 >= actionCode) {
                result = new CommandResult.Failure(new FeatureError.HttpError(actionCode));
            } else if (actionCode == -102) {
                result = new CommandResult.Failure(new FeatureError.ServerError(new LoginError.CommunicationError(-102)));
            } else {
                result = new CommandResult.Failure(new FeatureError.ServerError(LoginError.factory.unknownError()));
            }
        }
        Function1 callback = this.cmd.getCallback();
        // The command holds the result before its callback runs.
        this.cmd.setResult(result);
        callback.invoke(result);
    }

    LoginCallback(PrivacyCommand.ConfirmEmail confirmEmail) {
        this.cmd = confirmEmail;
    }
}
