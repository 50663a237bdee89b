package util

import velroro.CloudJsonObject

/**
 * The connect source of a management request, from the login id (the connect source JSON that
 * app.identity.loginId holds).
 */
object AuthHeaders {

    fun create(loginId: String): CloudJsonObject = CloudJsonObject(loginId)
}
