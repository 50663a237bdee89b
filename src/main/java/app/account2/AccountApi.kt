/*
 * Loads the signed-in user's name and email and hands the outcome to a callback as a
 * CommandResult. The login check fails at once on the caller's thread. Otherwise a blocking
 * user-info request runs on IO, and every result reaches the callback on Main.
 */
package app.account2

import app.features.CommandResult
import app.features.Feature
import app.features.FeatureError
import com.bd.android.connect.login.ConnectLoginManager
import com.bd.android.connect.login.LoginSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AccountApi {

    /**
	 * Gets user information email/username
	 */
    fun getAccountInfo(callback: (CommandResult<*, *>) -> Unit) {
		if(!LoginSession.isLoggedIn()) {
			callback(CommandResult.Failure<Any, Any>(FeatureError.NotLoggedInError))
			return
		}

		// The user info request blocks, so it runs on IO; every callback is switched back to Main.
		CoroutineScope(Dispatchers.IO).launch {
			val err: Int = ConnectLoginManager.requireInstance().getUserInfoSync().code

			when {
				err == 200 -> withContext(Dispatchers.Main) {
					// On a 200 code, the name and email are read back from LoginSession rather
					// than taken from the response.
					val username = LoginSession.getUserName()
					val email = LoginSession.getUserMail()

					callback(CommandResult.Success<Any, Any>(
						AccountInfo(
							username,
							email
						)
					))
				}
				else -> {
					// When the code has no Feature mapping this is null, which selects HttpError
					// with the raw code below.
					val featureError = Feature.fromErrorCode(err)

					withContext(Dispatchers.Main) {
						if(featureError != null) callback(CommandResult.Failure<Any, Any>(FeatureError.ServerError(featureError)))
						else callback(CommandResult.Failure<Any, Any>(FeatureError.HttpError(err)))
					}
				}
			}
		}
	}

}
