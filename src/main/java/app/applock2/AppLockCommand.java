/*
 * Carries a callback that receives a command's typed result or an error; AppLockManager invokes it
 * with a failure when it cannot start the SDK.
 */
package app.applock2;

import app.features.CommandLogger;
import app.features.CommandResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AppLockCommand<T> extends CommandLogger {
    private Function1<CommandResult<? extends T, Object>, Unit> callback;

    public AppLockCommand(Function1<CommandResult<? extends T, Object>, Unit> callback) {
        this.callback = callback;
    }

    public final Function1<CommandResult<? extends T, Object>, Unit> getCallback() {
        return this.callback;
    }
}
