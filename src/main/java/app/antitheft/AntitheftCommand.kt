package app.antitheft

import app.features.CommandLogger
import app.features.CommandResult

/**
 * A command for the anti-theft module. Its callback receives the success or failure result.
 */
open class AntitheftCommand<T>(val callback: (CommandResult<T, Any>) -> Unit) : CommandLogger()
