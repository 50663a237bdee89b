package app.push.format;

import app.commands.CommandParams;

/**
 * The log text of a parsed remote command: its name, id, target app and parameters (null for a
 * payload that did not parse that far).
 */
public final class PushFormatter {

    private PushFormatter() {
    }

    public static String format(CommandParams params) {
        return "CommandParams{command=" + params.getCommand() + ", command_id=" + params.getCommandId()
                + ", target_app_id=" + params.getTargetAppId() + ", params=" + params.getCommandParams() + "}";
    }
}
