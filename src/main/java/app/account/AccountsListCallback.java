/*
 * Turns the repository's account-list reply into a CommandResult, stores it on the GetAccounts
 * command, then passes it to the command's callback. A code of 0 carries the account list. Other
 * codes become one of three failure kinds.
 */
package app.account;

import app.features.CommandResult;
import app.features.FeatureError;
import app.features.LoginError;

import java.util.List;

import accountprivacy.AccountPrivacyData;
import accountprivacy.PrivacyCommand;

import breach.BreachListListener;

import kotlin.jvm.functions.Function1;

public final class AccountsListCallback implements BreachListListener {
    final PrivacyCommand.GetAccounts cmd;

    @Override // breach.BreachListListener
    public void onBreachListChanged(int actionCode, List<AccountPrivacyData> accounts) {
        CommandResult result;
        // Only 0 succeeds. Codes 400 to 600 inclusive become HttpError, for example 404 gives
        // HttpError(404). Code -102 becomes a communication ServerError. Anything else, such as 1
        // or 601, becomes the unknown ServerError.
        if (actionCode == 0) {
            result = new CommandResult.Success(accounts);
        } else if (400 <= actionCode && 600 >= actionCode) {
            result = new CommandResult.Failure(new FeatureError.HttpError(actionCode));
        } else if (actionCode == -102) {
            result = new CommandResult.Failure(new FeatureError.ServerError(new LoginError.CommunicationError(-102)));
        } else {
            result = new CommandResult.Failure(new FeatureError.ServerError(LoginError.factory.unknownError()));
        }
        Function1 callback = this.cmd.getCallback();
        // The result is stored on the command before the callback runs, so code inside the
        // callback can read it back from the command.
        this.cmd.setResult(result);
        callback.invoke(result);
    }

    AccountsListCallback(PrivacyCommand.GetAccounts getAccounts) {
        this.cmd = getAccounts;
    }
}
