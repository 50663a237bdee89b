/*
 * Redeems subscription codes through a "redeem" JSON-RPC call and turns each reply into an integer
 * result code. redeem checks the optional pattern, builds the request, sends it and maps the reply
 * through resultCode. When the result code is 3005, Silent and Prompt check that the reply lists
 * the app, and Prompt then redeems again as RedeemAction.Initial without the dry_run flag. A
 * successful Initial redeem refreshes the subscription unless this is a management app.
 * checkLicense runs redeem on a new thread and posts the result to the main thread.
 */
package app.subscription2

import android.os.Handler
import android.os.Looper
import app.cloud2.CloudCommWrapper
import app.cloud2.CloudResponse
import app.settings.ConnectPrefs
import app.settings.ResponseParser
import com.bd.android.connect.login.ConnectLoginHelper
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.lantavia.security.AppConfig
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.regex.Pattern

/**
 * A null response or status gives -159, and a non-200 status such as 404 is returned as is. A 200
 * with result status 0 gives 3005, and any other result status maps its reason to 3001–3003 or
 * 3000. A 200 without a result object is left to ResponseParser.
 */
fun resultCode(c: CloudResponse?): Int {
    val statusCode = c?.statusCode
    return when {
        c == null || statusCode == null -> -159
        statusCode == 200 -> {
            val ro = c.resultObject
            when {
                ro == null -> ResponseParser.parseResultCode(c)
                // The default of -1 makes a missing status count as a rejection.
                ro.optInt("status", -1) == 0 -> 3005
                else -> when (ro.optString("reason")) {
                    "PARAMS_OR_TYPE_DO_NOT_MATCH" -> 3002
                    "ALREADY_USED" -> 3001
                    "EXISTING_SUBSCRIPTION_BETTER" -> 3003
                    else -> 3000
                }
            }
        }
        else -> statusCode
    }
}

fun containsApp(result: JSONObject, appId: String): Boolean {
    val subs = when {
        // "subscriptions" wins when both keys exist. A key whose value is not of the expected type
        // gives false.
        result.has("subscriptions") -> result.optJSONArray("subscriptions") ?: return false
        result.has("data") -> result.optJSONObject("data")?.optJSONArray("applications") ?: return false
        else -> return false
    }

    with (subs) {
        if (length() <= 0) {
            return false
        }

        repeat (length()) {
            val ro = optJSONObject(it)
            // A null entry yields a null app_id, which never equals appId.
            if (appId == ro?.optString("app_id")) {
                return true
            }
        }
    }

    return false
}

fun redeem(initialCode: String, appId: String, behaviour: RedeemBehaviour, pattern: Pattern?): Int {
    var trimmedCode = initialCode.trim()

    // The pattern sees the trimmed code before uppercasing, and a mismatch returns 3000, the same
    // as a rejected code.
    if (pattern != null && !pattern.matcher(trimmedCode).matches()) {
        return 3000
    }

    val connectObject = ConnectLoginHelper.getConnectSource(appId) ?: return -159
    val request = JSONObject()

    try {
        // Locale.ENGLISH keeps locale rules such as Turkish casing from altering the code. The
        // recursive call below reuses this uppercased code.
        trimmedCode = trimmedCode.uppercase(Locale.ENGLISH)
        request.put("redeem_code", trimmedCode)
        if (behaviour !is RedeemAction.Initial) {
            request.put("dry_run", behaviour !is RedeemAction.Initial)
        }
    } catch (ignored: JSONException) {
        return -167
    }

    // Only the initial redeem is sent without the dry run flag
    val response = sendRedeemRequest(request, connectObject)
    val resultCode = resultCode(response)

    if (resultCode == 3005) {
        when (behaviour) {
            RedeemBehaviour.Silent, RedeemBehaviour.Prompt -> {
                // resultCode yields 3005 only when resultObject is non-null, so this assertion
                // cannot throw.
                val result = response.resultObject!!

                if (!containsApp(result, appId)) {
                    return 3004
                }
                if (behaviour is RedeemBehaviour.Prompt) {
                    // Under Prompt, a passing dry run is followed by the real redeem, and that
                    // redeem's code is returned. Silent falls through and returns 3005 without
                    // redeeming.
                    return redeem(trimmedCode, appId, RedeemAction.Initial, null)
                }
            }
            RedeemAction.Initial -> {
                // A management app skips the subscription refresh and gets 3005. Otherwise a trial
                // subscription is checked first, and requestCheck's result is returned.
                if (!ConnectPrefs.getInstance().isManagementApp) {
                    val ro = response.resultObject?.optString("service_id")

                    val productVersion =
                        SubscriptionManager.getInstance().getType(appId)

                    if (productVersion == "trial") {
                        SubscriptionManager.getInstance().checkSubscription(appId)
                    }

                    return SubscriptionManager.getInstance().requestCheck(appId, ro)
                }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    return resultCode
}

fun sendRedeemRequest(payload: JSONObject, connectSource: JSONObject): CloudResponse {
    return CloudCommWrapper().sendJsonRpc(
        "connect/subscription", "redeem", payload, connectSource
    )
}

/**
 * Redeems a code the user typed for this app (checked with a dry run first, as Prompt does) off the
 * main thread; the result code reaches the callback on the main thread.
 */
fun activateCode(code: String, callback: SubscriptionManager.ResultCallback) =
    checkLicense(code, callback, AppConfig.fullConnectAppId, RedeemBehaviour.Prompt)

/**
 * Redeems a licence key for the given app off the main thread, as behaviour says (a dry run first,
 * or RedeemAction.Initial at once); the result code reaches the callback on the main thread.
 */
fun checkLicense(code: String, callback: SubscriptionManager.ResultCallback?, appId: String, behaviour: RedeemBehaviour) {
    // The handler is bound to the main looper, so the callback runs on the main thread whichever
    // thread calls this.
    val mainHandler = Handler(Looper.getMainLooper())
    // Each call starts a new thread that blocks on the network. With a null callback the result is
    // dropped.
    Thread {
        val result = redeem(code, appId, behaviour, null)
        mainHandler.post { callback?.onCheckResult(result) }
    }.start()
}
