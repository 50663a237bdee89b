package commands

import android.app.Activity
import app.antitheft.AntitheftCommand
import app.features.CommandResult

/**
 * The anti-theft module's commands (antitheft.PermissionStates sends them); antitheft.CommandProcessor
 * runs each on the module. The queries answer the module's state, the others Unit.
 */
object Commands {
    /** Asks for device admin rights from the activity. */
    class ActivityCommand(val activity: Activity, callback: (CommandResult<Unit, Any>) -> Unit) : AntitheftCommand<Unit>(callback)

    /** Whether the app is a device admin. */
    class CoreAccessQuery(callback: (CommandResult<Boolean, Any>) -> Unit) : AntitheftCommand<Boolean>(callback)

    /** The permissions anti-theft still lacks. */
    class PendingListQuery(callback: (CommandResult<List<String>, Any>) -> Unit) : AntitheftCommand<List<String>>(callback)

    /** Whether the device has a secure lock screen. */
    class StateTwoQuery(callback: (CommandResult<Boolean, Any>) -> Unit) : AntitheftCommand<Boolean>(callback)

    /** Whether remote locate is on. */
    class StateThreeQuery(callback: (CommandResult<Boolean, Any>) -> Unit) : AntitheftCommand<Boolean>(callback)

    /** Whether the device's location is on. */
    class StateFourQuery(callback: (CommandResult<Boolean, Any>) -> Unit) : AntitheftCommand<Boolean>(callback)

    /** Whether remote lock is on. */
    class StateFiveQuery(callback: (CommandResult<Boolean, Any>) -> Unit) : AntitheftCommand<Boolean>(callback)

    /** Whether remote wipe is on. */
    class StateSixQuery(callback: (CommandResult<Boolean, Any>) -> Unit) : AntitheftCommand<Boolean>(callback)

    /** Whether anti-theft still needs permissions. */
    class StateSevenQuery(callback: (CommandResult<Boolean, Any>) -> Unit) : AntitheftCommand<Boolean>(callback)

    /** Turns remote locate on or off. */
    class FeatureKCommand(val enabled: Boolean, callback: (CommandResult<Unit, Any>) -> Unit) : AntitheftCommand<Unit>(callback)

    /** Turns remote lock on or off. */
    class FeatureLCommand(val enabled: Boolean, callback: (CommandResult<Unit, Any>) -> Unit) : AntitheftCommand<Unit>(callback)

    /** Gives up the device admin rights. */
    class FeatureMCommand(callback: (CommandResult<Unit, Any>) -> Unit) : AntitheftCommand<Unit>(callback)

    /** Turns remote wipe on or off. */
    class FeatureNCommand(val enabled: Boolean, callback: (CommandResult<Unit, Any>) -> Unit) : AntitheftCommand<Unit>(callback)
}
