/*
 * Verification result for a value that has already failed a check. require ignores further
 * conditions and returns this object. verify throws the prebuilt WindowStrictModeException in
 * STRICT mode, logs through logger in LOG mode and does nothing in QUIET mode, returning null in
 * the last two cases.
 */
package app.window

import androidx.window.core.WindowStrictModeException

private class StrictModeFailure<T : Any>(
    private val value: T,
    private val tag: String,
    private val message: String,
    private val logger: Logger,
    private val verificationMode: Verification.VerificationMode
) : Verification<T>() {

    private val exception: WindowStrictModeException =
        WindowStrictModeException(createMessage(value, message))
            .apply {
                // The exception is built at construction, and its top two stack frames are dropped
                // from the trace.
                stackTrace = stackTrace.drop(2).toTypedArray()
            }

    override fun require(message: String, condition: (T) -> Boolean): Verification<T> = this

    override fun verify(): T? {
        when (verificationMode) {
            VerificationMode.STRICT -> throw exception
            VerificationMode.LOG -> logger.log(tag, createMessage(value = value, message = message))
            VerificationMode.QUIET -> {}
        }
        return null
    }

}
