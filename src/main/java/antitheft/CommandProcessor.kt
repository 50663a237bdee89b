package antitheft

import app.antitheft.AntitheftCommand
import app.antitheft.AntitheftManager
import app.features.CommandResult
import app.features.FeatureError
import com.lantavia.antitheft.sdk.commands.ANTITHEFT
import com.lantavia.antitheft.sdk.commands.AntitheftError
import com.lantavia.antitheft.sdk.commands.CommandsHandlerImpl
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import commands.Commands

/**
 * Runs the anti-theft commands of app.antitheft.AntitheftManager on the anti-theft module, through
 * the module's own command handler, and hands each answer back to the command's callback.
 * CommandsReceiver starts it on the manager's start broadcast.
 */
class CommandProcessor : AntitheftManager.CommandListener {

    fun start() = AntitheftManager.instance.register(this)

    override fun onCommand(cmd: AntitheftCommand<*>) {
        // The module is set up when the SDK starts it; before that it has nothing to answer from.
        if (!CommandsHandlerImpl.isModuleInitialized) {
            cmd.callback(CommandResult.Failure(FeatureError.MissingParameterError.ContextParameter))
            return
        }
        val moduleCommand: ANTITHEFT<*> = when (cmd) {
            is Commands.ActivityCommand -> ANTITHEFT.CMD_ENABLE_DEVICE_ADMIN(cmd.activity) { answer(cmd, it) }
            is Commands.CoreAccessQuery -> ANTITHEFT.CMD_GET_DEVICE_ADMIN_STATE { answer(cmd, it) }
            is Commands.PendingListQuery -> ANTITHEFT.CMD_GET_MISSING_PERMISSIONS { answer(cmd, it) }
            is Commands.StateTwoQuery -> ANTITHEFT.CMD_IS_DEVICE_LOCK_SCREEN_SET { answer(cmd, it) }
            is Commands.StateThreeQuery -> ANTITHEFT.CMD_IS_LOCATE_ENABLED { answer(cmd, it) }
            is Commands.StateFourQuery -> ANTITHEFT.CMD_IS_LOCATION_ENABLED { answer(cmd, it) }
            is Commands.StateFiveQuery -> ANTITHEFT.CMD_IS_LOCK_ENABLED { answer(cmd, it) }
            is Commands.StateSixQuery -> ANTITHEFT.CMD_IS_WIPE_ENABLED { answer(cmd, it) }
            is Commands.StateSevenQuery -> ANTITHEFT.CMD_NEED_PERMISSIONS { answer(cmd, it) }
            is Commands.FeatureKCommand -> ANTITHEFT.CMD_SAVE_LOCATE_STATE(cmd.enabled) { answer(cmd, it) }
            is Commands.FeatureLCommand -> ANTITHEFT.CMD_SAVE_LOCK_STATE(cmd.enabled) { answer(cmd, it) }
            is Commands.FeatureMCommand -> ANTITHEFT.CMD_DISABLE_DEVICE_ADMIN { answer(cmd, it) }
            is Commands.FeatureNCommand -> ANTITHEFT.CMD_SAVE_WIPE_STATE(cmd.enabled) { answer(cmd, it) }
            else -> return
        }
        CommandsHandlerImpl.sendAntitheftCommand(moduleCommand)
    }

    /** A module error reaches the caller as an ActionError naming it. */
    private fun <T> answer(cmd: AntitheftCommand<T>, response: EvroVioResponse<T, AntitheftError>) {
        cmd.callback(
            when (response) {
                is EvroVioResponse.Success -> CommandResult.Success(response.response)
                is EvroVioResponse.Error -> CommandResult.Failure(FeatureError.ActionError(response.error))
            }
        )
    }
}
