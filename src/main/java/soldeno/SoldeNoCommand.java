/*
 * Holds the callback that receives a command's CommandResult for result type T. SoldeNoClient
 * invokes it with a Failure when it cannot reach a context.
 */
package soldeno;

import app.features.CommandLogger;
import app.features.CommandResult;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public class SoldeNoCommand<T> extends CommandLogger {
    private Function1<CommandResult<? extends T, Object>, Unit> callback;

    public SoldeNoCommand(Function1<CommandResult<? extends T, Object>, Unit> callback) {
        this.callback = callback;
    }

    public final Function1<CommandResult<? extends T, Object>, Unit> getCallback() {
        return callback;
    }

}
