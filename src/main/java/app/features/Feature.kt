package app.features

/**
 * The base of the errors a feature's actions report (see Command); its companion maps a cloud
 * result code to the LoginError it stands for.
 */
open class Feature {

    companion object {
        /**
         * 32004 is wrong credentials; HTTP status codes (400 to 599) are no LoginError and give null;
         * any other code is a communication error with that code.
         */
        fun fromErrorCode(code: Int): LoginError? = when (code) {
            32004 -> LoginError.WrongCredentialsError.instance
            in 400..599 -> null
            else -> LoginError.CommunicationError(code)
        }
    }
}
