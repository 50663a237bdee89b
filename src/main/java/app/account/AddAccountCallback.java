/*
 * Converts the repository's reply to an add-email request into a CommandResult on the AddEmail
 * command. Then it invokes that command's callback with the same result. Success is code 0. Known
 * codes are mapped to specific Command values inside an ActionError. Everything else falls back to
 * the shared HTTP, communication and unknown error mapping.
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

public final class AddAccountCallback implements IntActionListener {
    final PrivacyCommand.AddEmail cmd;

    @Override // breach.IntActionListener
    public void onAction(int actionCode) {
        CommandResult result;
        // All the specific codes (163, 32602, 171, 39120 to 39123, -102) lie outside 400 to 600,
        // so the HTTP range check never hides one of them. Branch order only matters for
        // readability.
        if (actionCode == 0) {
            result = new CommandResult.Success(Unit.INSTANCE);
        } else if (actionCode == 163) {
            result = new CommandResult.Failure(new FeatureError.ActionError(new Command.ValueCommand(163)));
        } else {
            // Two different codes, 32602 and 171, both produce the StartCommand error.
            if (actionCode == 32602 || actionCode == 171) {
                result = new CommandResult.Failure(new FeatureError.ActionError(Command.StartCommand.INSTANCE));
            } else if (actionCode == 39120) {
                result = new CommandResult.Failure(new FeatureError.ActionError(Command.StopCommand.INSTANCE));
            } else if (actionCode == 39123) {
                result = new CommandResult.Failure(new FeatureError.ActionError(Command.CancelCommand.INSTANCE));
            } else if (actionCode == 39121) {
                result = new CommandResult.Failure(new FeatureError.ActionError(Command.PauseCommand.INSTANCE));
            } else if (actionCode == 39122) {
                result = new CommandResult.Failure(new FeatureError.ActionError(Command.ResumeCommand.INSTANCE));
            } else if (400 <= actionCode && 600 >= actionCode) {
                result = new CommandResult.Failure(new FeatureError.HttpError(actionCode));
            } else if (actionCode == -102) {
                result = new CommandResult.Failure(new FeatureError.ServerError(new LoginError.CommunicationError(-102)));
            } else {
                result = new CommandResult.Failure(new FeatureError.ServerError(LoginError.factory.unknownError()));
            }
        }
        Function1 callback = this.cmd.getCallback();
        // The result is stored on the command before the callback is invoked, so the callback sees
        // it already set.
        this.cmd.setResult(result);
        callback.invoke(result);
    }

    AddAccountCallback(PrivacyCommand.AddEmail submitEmail) {
        this.cmd = submitEmail;
    }
}
