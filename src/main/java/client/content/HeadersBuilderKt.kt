package client.content

import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder

/**
 * Build [Headers] with the specified [block].
 */
public inline fun buildHeaders(block: HeadersBuilder.() -> Unit): Headers = HeadersBuilder().apply(block).build()
