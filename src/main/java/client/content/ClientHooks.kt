package client.content

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.events.EventDefinition

/**
 * Event carrying a request builder.
 */
public val requestHooks: EventDefinition<HttpRequestBuilder> = EventDefinition()

/**
 * Event carrying a request builder.
 */
public val requestAttributes: EventDefinition<HttpRequestBuilder> = EventDefinition()

/**
 * Event carrying a response.
 */
public val responseHooks: EventDefinition<HttpResponse> = EventDefinition()

/**
 * Event carrying a response together with a throwable cause.
 */
public val exceptionHooks: EventDefinition<ResponseCauseHolder> = EventDefinition()

/**
 * Event carrying a response.
 */
public val responseAttributes: EventDefinition<HttpResponse> = EventDefinition()
