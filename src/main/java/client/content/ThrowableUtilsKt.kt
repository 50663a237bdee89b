/*
 * Returns the first cause found below a chain of cancellation exceptions.
 */
package client.content

import java.util.concurrent.CancellationException

public fun Throwable.unwrapCancellationException(): Throwable {
    var unwrapped: Throwable = this
    while (unwrapped is CancellationException) {
        // A self-referencing or missing cause yields the receiver unchanged.
        if (unwrapped == unwrapped.cause) return this
        unwrapped = unwrapped.cause ?: return this
    }
    return unwrapped
}
