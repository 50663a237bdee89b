package client.content

import io.ktor.client.statement.HttpResponse

/**
 * Pairs a response with a throwable cause.
 */
public class ResponseCauseHolder(
    private val response: HttpResponse,
    private val cause: Throwable
)
