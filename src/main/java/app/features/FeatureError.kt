package app.features

/**
 * Why a command failed. ActionError carries the failed action (a Command); the other variants
 * carry no action.
 */
sealed class FeatureError<out E> {

    object NotLoggedInError : FeatureError<Any>()

    class HttpError(val code: Int) : FeatureError<Any>()

    /** A failure the server reported, as a LoginError. */
    class ServerError(val name: LoginError) : FeatureError<Any>()

    class ActionError<out E>(val name: E) : FeatureError<E>()

    /** A setting the SDK needs was not given; parameter names it. */
    sealed class MissingParameterError(val parameter: String) : FeatureError<Any>() {
        object ContextParameter : MissingParameterError("context")
        object AppIdParameter : MissingParameterError("appId")
        object PartnerIdParameter : MissingParameterError("partnerId")
        object SenderIdParameter : MissingParameterError("senderId")
        object NimbusClientIdParameter : MissingParameterError("nimbusClientId")
    }

    val message: String
        get() = when (this) {
            is NotLoggedInError -> "Not logged in."
            is HttpError -> "[HTTP Error]: (code: $code)."
            is ServerError -> "[Server Error]: ${name.message}."
            is ActionError<*> -> "[Action Error]: $name."
            is MissingParameterError -> "The $parameter is missing or invalid."
        }
}
