package com.lantavia.evrovio.model.error.mapper

/**
 * An error type that carries the code string sent to the app.
 */
interface ErrorCode {
    val errorCode: String
}
