/*
 * Parses a JSON command string into a command name, command id, parameter object and the target
 * and source device and app ids, and flags itself invalid when any required piece is missing. The
 * constructor checks fields in a fixed order and stops at the first failure, so the fields after
 * it stay null. CommandsManager.parseBundle reads isInvalid and hands out only complete objects,
 * and toString passes the whole object to PushFormatter.
 */
package app.commands;

import app.push.format.PushFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandParams {

    private String targetAppId = null;
    private String command = null;
    private String commandId = null;
    private JSONObject commandParams = null;
    private String targetDeviceId = null;
    private String sourceDeviceId = null;
    private String sourceAppId = null;
    private boolean invalid = false;

    /**
     * A null string marks the object invalid at once, so no JSON parsing is tried.
     */
    CommandParams(String commandData) {
        if (commandData == null) {
            invalid = true;
            return;
        }
        try {
            JSONObject params = new JSONObject(commandData);
            JSONObject eventParams = params.optJSONObject("event_params");
            if (eventParams == null) {
                invalid = true;
                return;
            }

            // optString yields an empty string for a missing key, so the isEmpty check covers both
            // an absent and a blank value.
            command = eventParams.optString("command");
            if (command.isEmpty()) {
                invalid = true;
                return;
            }

            commandId = eventParams.optString("command_id");
            if (commandId.isEmpty()) {
                invalid = true;
                return;
            }

            // optJSONObject returns null both for a missing key and for a value that is not an
            // object, so "command_params" must be a JSON object.
            commandParams = eventParams.optJSONObject("command_params");
            if (commandParams == null) {
                invalid = true;
                return;
            }

            // The target and source blocks are each checked the same way: the block must be an
            // object and both its "device_id" and "app_id" must be non-empty.
            JSONObject target = params.optJSONObject("connect_target");
            if (target == null) {
                invalid = true;
                return;
            }
            targetDeviceId = target.optString("device_id");
            if (targetDeviceId.isEmpty()) {
                invalid = true;
                return;
            }
            targetAppId = target.optString("app_id");
            if (targetAppId.isEmpty()) {
                invalid = true;
                return;
            }

            JSONObject source = params.optJSONObject("connect_source");
            if (source == null) {
                invalid = true;
                return;
            }
            sourceDeviceId = source.optString("device_id");
            if (sourceDeviceId.isEmpty()) {
                invalid = true;
                return;
            }
            sourceAppId = source.optString("app_id");
            if (sourceAppId.isEmpty()) {
                invalid = true;
                return;
            }

        } catch (JSONException jx) {
            // This catch handles a command string that is not valid JSON text, since only the
            // JSONObject constructor here can throw.
            invalid = true;
        }
    }

    public String getTargetAppId() {
        return targetAppId;
    }

    public String getCommand() {
        return command;
    }


    public String getCommandId(){
        return commandId;
    }

    public JSONObject getCommandParams(){
        return commandParams;
    }

    boolean isInvalid() {
        return invalid;
    }

    @Override
    public String toString() {
        return PushFormatter.format(this);
    }
}
