/*
 * Defines a singleton outgoing body with no content and a declared length of zero.
 */
package client.content

import io.ktor.http.content.OutgoingContent

/**
 * An [OutgoingContent] with zero bytes
 */
public object EmptyContent : OutgoingContent.NoContent() {
    private val zeroLength: Long = 0

    override val contentLength: Long = zeroLength
    override fun toString(): String = "EmptyContent"
}
