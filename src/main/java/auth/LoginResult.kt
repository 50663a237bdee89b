package auth

import app.features.CommandResult

/**
 * The outcome of a sign-in: the login's answer, a Success with its result code or a Failure with
 * the error.
 */
class LoginResult(val result: CommandResult<*, *>)
