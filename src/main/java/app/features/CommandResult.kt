package app.features

/**
 * The outcome of a command: Success with its value, or Failure with the error. Both take their
 * type arguments from where they are used, so the Java callers' results fit any CommandResult<T, E>.
 */
sealed class CommandResult<out T, out E> {
    class Success<out T, out E>(val value: T) : CommandResult<T, E>()

    class Failure<out T, out E>(val error: FeatureError<*>) : CommandResult<T, E>()
}
