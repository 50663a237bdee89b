/*
 * Command object carrying the callback that receives its CommandResult, including the Failure
 * FentaRel delivers when it cannot start.
 */
package app.dorlador;

import app.features.CommandLogger;
import app.features.CommandResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class WebCommand<T> extends CommandLogger {

    // Receives the command's result
    private Function1<CommandResult<? extends T, Object>, Unit> callback = null;

    public WebCommand(Function1<CommandResult<? extends T, Object>, Unit> callback) {
        this.callback = callback;
    }

    /**
     * Returns the result callback given at construction.
     */
    public final Function1<CommandResult<? extends T, Object>, Unit> getCallback() {
        return callback;
    }
}
