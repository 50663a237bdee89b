/*
 * Carries the result of a login attempt, with optional error texts and whether the login was
 * automatic.
 */
package app.events

data class LoginEvent(
        val isSuccess: Boolean,
        val error: String? = null,
        val extraError: String? = null,
        val isAutoLogin: Boolean) {
    override fun toString(): String {
        return "LoginEvent(isSuccess=$isSuccess, error=$error, extraError=$extraError, isAutoLogin=$isAutoLogin)"
    }
}
