package controller

import com.lantavia.management.sdk.commands.CommandsHandler
import repository.RemoteRepository

/**
 * The management SDK's one command handler (MANAGEMENT commands, module init), over the cloud
 * profiles repository. Made on first use.
 */
internal object ManagementController {

    private val commandsHandler: CommandsHandler by lazy { CommandsHandler(RemoteRepository()) }

    fun getInstance(): CommandsHandler = commandsHandler
}
