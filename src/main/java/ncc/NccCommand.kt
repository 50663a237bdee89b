package ncc

import app.features.CommandLogger
import app.features.CommandResult

/**
 * A command for the scam alert module. Its callback receives the success or failure result.
 */
open class NccCommand<T>(val callback: (CommandResult<T, Any>) -> Unit) : CommandLogger()
