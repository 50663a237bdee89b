/*
 * Converts the repository's reply to a validate-account request, which sends an email and a code,
 * into a CommandResult on the VerifyEmail command. Then it invokes the command's callback. Success
 * is 0. Known codes map to specific Command values in an ActionError. Other codes use the shared
 * HTTP, communication or unknown error mapping.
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

public final class RegisterCallback implements IntActionListener {
    final PrivacyCommand.VerifyEmail cmd;

    @Override // breach.IntActionListener
    public void onAction(int actionCode) {
        CommandResult result;
        if (actionCode == 0) {
            result = new CommandResult.Success(Unit.INSTANCE);
        } else if (actionCode == 163) {
            result = new CommandResult.Failure(new FeatureError.ActionError(new Command.ValueCommand(163)));
        } else if (actionCode == 32602) {
            result = new CommandResult.Failure(new FeatureError.ActionError(Command.StartCommand.INSTANCE));
        } else if (actionCode == 39140) {
            result = new CommandResult.Failure(new FeatureError.ActionError(Command.ResetCommand.INSTANCE));
        } else if (actionCode == 39141) {
            result = new CommandResult.Failure(new FeatureError.ActionError(Command.StopCommand.INSTANCE));
        } else if (actionCode == 39142) {
            result = new CommandResult.Failure(new FeatureError.ActionError(Command.ResumeCommand.INSTANCE));
        } else {
            // Two codes, 32603 and 181, both give SkipCommand. They are checked before the HTTP
            // range, but neither falls inside 400 to 600.
            if (actionCode == 32603 || actionCode == 181) {
                result = new CommandResult.Failure(new FeatureError.ActionError(Command.SkipCommand.INSTANCE));
            } else {
                // Inclusive range, so both 400 and 600 become HttpError. A code of 601 falls
                // through to the unknown error.
                if (400 <= actionCode && 600 >= actionCode) {
                    result = new CommandResult.Failure(new FeatureError.HttpError(actionCode));
                } else if (actionCode == -102) {
                    result = new CommandResult.Failure(new FeatureError.ServerError(new LoginError.CommunicationError(-102)));
                } else {
                    result = new CommandResult.Failure(new FeatureError.ServerError(LoginError.factory.unknownError()));
                }
            }
        }
        Function1 callback = this.cmd.getCallback();
        // The result is stored before the callback runs, so the callback can read it from the
        // command as well.
        this.cmd.setResult(result);
        callback.invoke(result);
    }

    RegisterCallback(PrivacyCommand.VerifyEmail verifyEmail) {
        this.cmd = verifyEmail;
    }
}
