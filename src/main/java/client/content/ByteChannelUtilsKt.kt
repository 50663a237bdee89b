/*
 * Wraps a read channel in a new one filled by a writer coroutine in GlobalScope, which copies
 * chunks through a pooled buffer and passes the running byte total to the listener after each
 * chunk.
 */
package client.content

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.pool.ByteArrayPool
import io.ktor.utils.io.readAvailable
import io.ktor.utils.io.writer
import kotlinx.coroutines.GlobalScope
import kotlin.coroutines.CoroutineContext

/**
 * Copies this channel into a new one, reporting the copied byte count to [listener].
 */
fun ByteReadChannel.observable(
    context: CoroutineContext,
    contentLength: Long?,
    listener: suspend (bytesSentTotal: Long, contentLength: Long) -> Unit
): ByteReadChannel =
    GlobalScope.writer(context, autoFlush = true) {
        val buffer = ByteArrayPool.borrow()
        var copied = 0L
        // Passed to the listener as -1 when the content length is unknown (null).
        val length = contentLength ?: -1L

        try {
            while (!isClosedForRead) {
                val rc = this@observable.readAvailable(buffer)
                channel.writeFully(buffer, 0, rc)
                copied += rc
                listener(copied, length)
            }
            channel.close(closedCause)
            // An empty source that closed without error still gets one report, of 0 bytes.
            if (closedCause == null && copied == 0L) {
                listener(copied, length)
            }
        } finally {
            ByteArrayPool.recycle(buffer)
        }
    }.channel
