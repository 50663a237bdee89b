/*
 * Runs the login and account requests of the connect flow against a JSON-RPC style cloud service
 * and stores what comes back in ConnectLoginSettings. init must run first: it stores the Context,
 * partner id and app id that later calls read, and methods that need a pdi return early while
 * appId is null. Each public call builds a fresh BdCloudComm, points it at serverName when one is
 * set, and sends a request naming a module path and a method. The reply is checked in three steps:
 * the HTTP status, then the result object, then the JSON-RPC error fields. The outcome comes back
 * as a CloudAnswer, whose code is 200 on success, the HTTP status or the JSON-RPC error code when
 * those fail, or a negative local code.
 */
package com.bd.android.connect.login

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import app.push.format.AppPreferences
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.bd.android.shared.BDUtils
import com.bd.android.shared.SharedUtils
import com.bd.android.shared.velroro.BdCloudComm
import com.bd.android.shared.extensions.isNotNullOrEmpty
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import profile.UserProfile
import java.net.HttpURLConnection
import java.util.Locale

/**
 * Keeping a Context in an object field triggers the StaticFieldLeak lint check, and this
 * annotation silences it.
 */
@SuppressLint("StaticFieldLeak")
object ConnectLoginCloudComm {

    /**
     * Null until init runs; buildDeviceInfo and reportAppState pass it to BDUtils to read device
     * identifiers and the version name.
     */
    private var context: Context? = null

    private var partnerId: String? = null
    /**
     * Set by init and required: bootstrapApp returns -4004 without it, the pdi for most calls is
     * built from it, and the app ids returned at bootstrap are compared against it.
     */
    private var appId: String? = null
    private var senderId: String? = null
    /**
     * Only read in this object; while it is null each BdCloudComm keeps its own default server.
     */
    private var serverName:String? = null

    private var bootstrapPending = false

    /**
     * Exchanges a bootstrap token for a user token, which is stored only when the reply names this
     * app's id. With format 2.0, apps [{app_id:"a"},{app_id:"b"}] and appId "b", the loop breaks
     * at index 1 and the token is saved. With appId "c", the loop ends holding "b" and the call
     * returns -4005.
     */
    @JvmStatic
    suspend fun bootstrapApp(bootstrap:String) : CloudAnswer {

        // Checked before any network work, so a missing app id never reaches the server.
        if(appId == null)
            return CloudAnswer(-4004, "Missing app id")

        bootstrapPending = false

        val cloudComm = BdCloudComm()
        if(serverName != null) {
            cloudComm.setServerName(serverName)
        }

        val paramsArr = JSONObject()
        try {
            paramsArr.putOpt("bootstrap_token", bootstrap)
        } catch (e: JSONException) {
            return CloudAnswer(-164, "Bootstrap token is null")
        }
        val answer = cloudComm.request(
            "connect/app_bootstrap",
            "retrieve",
            paramsArr,
            null
        )

        // A null answer means no response object at all, which maps to -150.
        if (answer != null) {
            val statusCode = answer.getHttpResponseCode()
            if (statusCode == HttpURLConnection.HTTP_OK) {
                val json = answer.getResultResponse()
                if (json != null) {
                    val userToken = json.optString("user_token")
                    // With no user token, the bootstrap token is kept as a referral token so it
                    // can still be used, and the special code 32004 is returned.
                    if (userToken.isEmpty()) {
                        ConnectLoginSettings.getInstance().setReferralToken(bootstrap)
                        return CloudAnswer(32004, "User token is null")
                    }

                    // These ids are written before the app id check below, so they persist even
                    // when the call ends with -4005.
                    if(!AppPreferences.isManagementApp()) {
                        AppPreferences.setServiceId(json.optString("service_id"))
                        AppPreferences.setActivityId(json.optString("activity_id", ""))
                    }
                    var appIdAnswer: String? = null

                    // A missing format_version counts as 1.0. Any value other than 1.0 or 2.0
                    // leaves appIdAnswer null, which leads to -4005.
                    val formatVersion = json.optString("format_version", "1.0")
                    if (formatVersion == "1.0") {
                        appIdAnswer = json.optString("app_id", null)
                    } else if (formatVersion == "2.0") {
                        val appList = json.optJSONArray("apps")
                        if (appList != null) {
                            for (i in 0 until appList.length()) {
                                // A bad entry is skipped, and appIdAnswer keeps whatever the
                                // previous entry set.
                                try {
                                    appIdAnswer = appList.getJSONObject(i).optString("app_id", null)
                                    if (appIdAnswer != null && appIdAnswer == appId) {
                                        break
                                    }
                                } catch (e: JSONException) {
                                    //skip for this iteration
                                }
                            }
                        }
                    }

                    if (appIdAnswer != null && appIdAnswer == appId) {
                        ConnectLoginSettings.getInstance().userToken = userToken
                        return CloudAnswer(HttpURLConnection.HTTP_OK)
                    } else
                        return CloudAnswer(-4005, "Incorrect app id")
                }
                // HTTP 200 without a result object means the server sent a JSON-RPC error, whose
                // code and message are passed on.
                return CloudAnswer(answer.getErrorCodeFromJsonRPC(), answer.getErrorMessageFromJsonRPC())
            }
            return CloudAnswer(statusCode, "Http error code: $statusCode")
        }
        return CloudAnswer(-150, "Error during checking bootstrap")
    }

    /**
     * Registers this device under the stored source id and saves the device_id the server assigns.
     * A null device-info object returns -4001. A null answer or an empty device_id returns -165.
     */
    @JvmStatic
    suspend fun connectApp(): CloudAnswer {

        val cloudComm = BdCloudComm()
        if(serverName != null) {
            cloudComm.setServerName(serverName)
        }
        // buildDeviceInfo returns {"device": {...}}, so app_id and user_token below sit beside the
        // device object, not inside it.
        val deviceInfo = buildDeviceInfo() ?: return CloudAnswer(-4001, "Device info is null")

        // A failure here is ignored and the request is sent with whatever fields were added.
        try {
            deviceInfo.put("app_id", appId)
            deviceInfo.put("user_token", ConnectLoginSettings.getInstance().storedSourceId)
        } catch (e: JSONException) {
        }

        val answer = cloudComm.request(
            "connect/connect",
            "connect_app",
            deviceInfo,
            null
        )

        if (answer != null) {
            val statusCode = answer.getHttpResponseCode()
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return CloudAnswer(statusCode, "Http error code: $statusCode")
            }
            val json = answer.getResultResponse()
                ?: return CloudAnswer(answer.getErrorCodeFromJsonRPC(), answer.getErrorMessageFromJsonRPC())

            val deviceId = json.optString("device_id")
            if (deviceId.isNotEmpty()) {
                ConnectLoginSettings.getInstance().deviceId = deviceId
                return CloudAnswer(HttpURLConnection.HTTP_OK)
            }
        }
        return CloudAnswer(-165, "Error during connecting app")
    }

    /**
     * Logs out with no parameters, only the pdi. Success needs status "ok" in any letter case. Any
     * other status, or a null answer, returns -155, the same code as a missing app id.
     */
    @JvmStatic
    suspend fun logout(): CloudAnswer {

        val pdi = appId?.let { PdiUtils.getPdi(it) }
            ?: return CloudAnswer(-155, "App id is null")

        val cloudComm = BdCloudComm()
        if(serverName != null) {
            cloudComm.setServerName(serverName)
        }
        val answer = cloudComm.request(
            "connect/login",
            "logout",
            null,
            pdi
        )
        if (answer != null) {
            val statusCode = answer.getHttpResponseCode()
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return CloudAnswer(statusCode, "Http error code: $statusCode")
            }
            val json = answer.getResultResponse()
                ?: return CloudAnswer(answer.getErrorCodeFromJsonRPC(), answer.getErrorMessageFromJsonRPC())
            val status = json.optString("status")
            if (status.equals("ok", ignoreCase = true)) {
                return CloudAnswer(HttpURLConnection.HTTP_OK)
            }
        }
        return CloudAnswer(-155, "Error during logout")
    }

    /**
     * Builds the device description that connectApp sends. The macs and imeis arrays hold at most
     * one value each and are left out when empty. androidid is added only when it is non-empty.
     * Any JSONException yields null, which connectApp reports as -4001.
     */
    private fun buildDeviceInfo(): JSONObject? {
        val deviceInfo = JSONObject()
        try {
            deviceInfo.put("device_name", ConnectLoginSettings.getInstance().deviceName)

            val macsArr = JSONArray()
            val mac = BDUtils.getMacAddress(context)
            if (!TextUtils.isEmpty(mac)) {
                // Upper-casing with Locale.ROOT keeps the MAC text the same whatever the device
                // locale is.
                macsArr.put(mac.uppercase(Locale.ROOT))
            }
            if (macsArr.length() > 0)
                deviceInfo.put("macs", macsArr)

            val imeisArr = JSONArray()
            val imei = BDUtils.getImei(context)
            if (!TextUtils.isEmpty(imei)) {
                imeisArr.put(imei)
            }
            if (imeisArr.length() > 0)
                deviceInfo.put("imeis", imeisArr)

            val androidId = BDUtils.getAndroidId(context)
            if (!TextUtils.isEmpty(androidId))
                deviceInfo.putOpt("androidid", androidId)
            // putOpt adds nothing when the value is null, so a null device type simply leaves the
            // key out.
            deviceInfo.putOpt("device_type", BDUtils.getDeviceType(context))
            deviceInfo.putOpt("device_os", "android")

            return JSONObject().putOpt("device", deviceInfo)
        } catch (e: JSONException) {
            BDUtils.logDebugError("ConnectLoginCloudComm", "Error creating device json for connect_app")
        }

        return null
    }

    /**
     * Asks for a user token for contextId and saves it through setNewContextTempUserToken, the
     * same setter getPermanentToken uses. A null answer or an empty token returns -151. A null
     * appId returns -4004 before anything is sent.
     */
    @JvmStatic
    suspend fun switchContext(contextId: String): CloudAnswer {

        val cloudComm = BdCloudComm()
        if(serverName != null) {
            cloudComm.setServerName(serverName)
        }

        val paramsArr = JSONObject()
        val pdi = appId?.let { PdiUtils.getPdi(it) }
            ?: return CloudAnswer(-4004, "App id is null")
        try {
            paramsArr.putOpt("context_id", contextId)
        } catch (e: JSONException) {
        }

        val answer = cloudComm.request(
            "connect/login",
            "switch_context",
            paramsArr,
            pdi
        )

        if (answer != null) {
            val statusCode = answer.getHttpResponseCode()
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return CloudAnswer(statusCode, "Http error code: $statusCode")
            }
            val json = answer.getResultResponse()
                ?: return CloudAnswer(answer.getErrorCodeFromJsonRPC(), answer.getErrorMessageFromJsonRPC())
            val userToken = json.optString("user_token")
            if (userToken.isNotEmpty()) {
                ConnectLoginSettings.getInstance().setNewContextTempUserToken(userToken)
                return CloudAnswer(HttpURLConnection.HTTP_OK)
            }
        }
        return CloudAnswer(-151, "Error during getting new token for switch context")
    }

    /**
     * Picks the first profile whose owner flag is set. No active-state field is checked. An empty
     * array, or one with no owner, gives null.
     */
    private fun findActiveProfile(profiles: Array<UserProfile>): UserProfile? {
        for (profile in profiles) {
            if (profile.owner) return profile
        }
        return null
    }

    /**
     * Trades a temporary partner token for a user token, which is saved as the new-context temp
     * token. JSONObject.put with a null value leaves the key out, so a null userTokenTemp or
     * partnerId is not sent. redirect_url and verifier are added only when non-null, and type only
     * when non-empty. An empty token returns -101, and a null answer returns -152.
     */
    @JvmStatic
    suspend fun getPermanentToken(
        userTokenTemp: String?,
        redirectUrl: String?,
        verifier: String?,
        loginType: String?
    ): CloudAnswer {

        val cloudComm = BdCloudComm()
        if(serverName != null) {
            cloudComm.setServerName(serverName)
        }

        val paramsArr = JSONObject()
        try {
            paramsArr.put("partner_user_token", userTokenTemp)
            paramsArr.put("partner_id", partnerId)
            paramsArr.putOpt("app_id", appId)
            if (redirectUrl != null)
                paramsArr.put("redirect_url", redirectUrl)
            if (verifier != null)
                paramsArr.put("verifier", verifier)
            if (loginType.isNotNullOrEmpty())
                paramsArr.put("type", loginType)
        } catch (e: JSONException) {
            return CloudAnswer(-162, "Error during creating parameters for permanent token")
        }

        val answer = cloudComm.request("connect/login", "connect", paramsArr, null)
        if (answer != null) {
            val statusCode = answer.getHttpResponseCode()
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return CloudAnswer(statusCode, "Http error code: $statusCode")
            }
            val json = answer.getResultResponse()
                ?: return CloudAnswer(answer.getErrorCodeFromJsonRPC(), answer.getErrorMessageFromJsonRPC())

            val userToken = json.optString("user_token")
            if (userToken.isNotEmpty()) {
                ConnectLoginSettings.getInstance().setNewContextTempUserToken(userToken)
                return CloudAnswer(HttpURLConnection.HTTP_OK)
            } else
                return CloudAnswer(
                    -101,
                    "Permanent user token is null"
                )
        }
        return CloudAnswer(-152, "Error during getting permanent token")
    }

    /**
     * Returns a bare Int instead of a CloudAnswer: 200, the HTTP status, the JSON-RPC error code,
     * -4004 without an app id, or -166 when the answer, the profiles array or an owner profile is
     * missing. On success only the owner profile's picture URL is stored.
     */
    @JvmStatic
    suspend fun fetchProfiles(): Int {
        val pdi = appId?.let {  PdiUtils.getPdi(it) } ?: return -4004
        val cloudComm = BdCloudComm()
        if(serverName != null) {
            cloudComm.setServerName(serverName)
        }

        val answer = cloudComm.request("connect/user_info", "profiles_list", null, pdi)
        if (answer != null) {
            val statusCode = answer.getHttpResponseCode()
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return statusCode
            }
            val result = answer.getResultResponse()
                ?: return answer.getErrorCodeFromJsonRPC()
            val profilesArray = result.optJSONArray("profiles")
                ?: return -166
            val userProfiles = Gson().fromJson(profilesArray.toString(), Array<UserProfile>::class.java)
            val selectedProfile = findActiveProfile(userProfiles) ?: return -166
            ConnectLoginSettings.getInstance().setProfileImageUrl(selectedProfile.profilePictureUrl)
            BDUtils.logDebugInfo("UserProfile", selectedProfile.toString())
            return HttpURLConnection.HTTP_OK
        }
        return -166
    }

    /**
     * Loads the account details and fans them out to ConnectLoginSettings: identity fields first,
     * then profiles, traits, status, context ids, groups, newsletter flags and contacts. It
     * returns 200 once a result object arrives, whatever the later steps find.
     */
    @JvmStatic
    suspend fun getUserInfo(): CloudAnswer {
        val pdi = appId?.let { PdiUtils.getPdi(it) }
            ?: return CloudAnswer(-4004, "App id is null")
        val cloudComm = BdCloudComm()
        if(serverName != null) {
            cloudComm.setServerName(serverName)
        }
        val answer = cloudComm.request("connect/user_info", "getInfo", null, pdi)
        if (answer != null) {
            val statusCode = answer.getHttpResponseCode()
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return CloudAnswer(statusCode, "Http error code: $statusCode")
            }
            val jsonResponse = answer.getResultResponse()
                ?: return CloudAnswer(answer.getErrorCodeFromJsonRPC(), answer.getErrorMessageFromJsonRPC())

            ConnectLoginSettings.getInstance().apply {
                updateAccountInfoTimestamp()
                userFingerprint =
                    jsonResponse.optString("fingerprint", null)
                setUserMail(jsonResponse.optString("email"))
                val firstName = jsonResponse.optString("firstname")
                val lastName = jsonResponse.optString("lastname")
                // Firstname "A" with lastname "B" gives "A B". With an empty lastname it gives
                // just "A".
                userName =
                    if (TextUtils.isEmpty(lastName)) firstName else "$firstName $lastName"
                setAccountType(jsonResponse.optString("type", null))
                extId = jsonResponse.optString("ext_id2", null)
                setOrganizationLevel(jsonResponse.optInt("organization_level"))
                setOrganizationName(
                    jsonResponse.optString(
                        "organization_name",
                        null
                    )
                )
                providerId =
                    jsonResponse.optString("provider_id", null)
            }

            // Awaited here, but its return code is not checked, so a profile failure leaves this
            // call's answer unchanged.
            fetchProfiles()

            val traits = jsonResponse.optJSONArray("traits")
            // The traits array is stored as JSON text, or null when the key is absent.
            ConnectLoginSettings.getInstance().setUserTraits(if(traits != null) traits.toString() else null)
            ConnectLoginSettings.getInstance().userStatus =
                jsonResponse.optString("user_status", null)

            val accountGroups = jsonResponse.optJSONArray("groups")
            // optString without a fallback gives "" for a missing key, so empty ids reach
            // setContextId and saveAccountGroups.
            val currentContextId =
                jsonResponse.optString("current_context_id")
            val primaryContextId =
                jsonResponse.optString("primary_context_id")
            ConnectLoginSettings.getInstance().setContextId(currentContextId)

            // Each of these savers returns early when its object is missing, which leaves earlier
            // stored values in place.
            saveAccountGroups(accountGroups, currentContextId, primaryContextId)
            saveNewsletterPrefs(jsonResponse)
            saveCommercialContact(jsonResponse)
            saveCustomerContact(jsonResponse)
            return CloudAnswer(HttpURLConnection.HTTP_OK)
        }
        return CloudAnswer(-161, "Error during getting user info")
    }

    /**
     * A group is valid when invite_accepted can be read as a boolean, whether true or false, and
     * role, group_type, group_id and group_label are all non-empty.
     */
    private fun isValidGroup(group: JSONObject): Boolean {

        // a group without the invite_accepted flag is not valid
        try {
            group.getBoolean("invite_accepted")
        } catch (e: JSONException) {
            return false
        }
        val role = group.optString("role")
        val groupType = group.optString("group_type")
        val groupId = group.optString("group_id")
        val groupLabel = group.optString("group_label")
        if (role.isNotEmpty() && groupType.isNotEmpty() && groupId.isNotEmpty() &&
            groupLabel.isNotEmpty()
        ) {
            return true
        }
        return false
    }

    /**
     * Must be called before any request method. Until it runs, appId is null and every call
     * returns early with its missing-app-id result, or with nothing in
     * removeDeviceFromSubscriptions.
     */
    @JvmStatic
    fun init(context: Context, partnerId: String, appId:String, senderId:String) {
        this.context = context
        this.partnerId = partnerId
        this.appId = appId
        this.senderId = senderId
    }

     /**
      * Asks the server to remove this device from each subscription app id that
      * SubscriptionManager knows about, skipping empty ids. A failure for one id moves on to the
      * next, and nothing is returned to the caller.
      */
     @JvmStatic
     suspend fun removeDeviceFromSubscriptions() {
         val pdi = appId?.let { PdiUtils.getPdi(it) } ?: return
         val appIds: Set<String?> = SubscriptionManager.getInstance().getAppIds()

         val cloudComm = BdCloudComm()
         if(serverName != null) {
             cloudComm.setServerName(serverName)
         }

         val destParams =  JSONObject()
         val params =  JSONObject()
         try {
             // The device_id is read from the pdi map.
             params.put("device_id", pdi["device_id"])
         } catch (e: JSONException) {
             return
         }

         for (id in appIds) {
             if (TextUtils.isEmpty(id)) continue
             try {
                 // The same params object is reused, so app_id is overwritten on each pass and
                 // wrapped again under connect_destination.
                 params.put("app_id", id)
                 destParams.put("connect_destination", params)
             }catch (e: JSONException) {
                 continue
             }

             val answer = cloudComm.request("connect/subscription", "remove_device", destParams, pdi)
             // A null answer gives a null status, which is not 200. That also smart-casts answer
             // to non-null below.
             if (answer?.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
                 continue
             }

             val jsonResponse = answer.getResultResponse()
                 ?: continue

            // Int.MIN_VALUE as the fallback keeps a missing status from counting as 0.
            if(jsonResponse.optInt("status", Int.MIN_VALUE) == 0)
                BDUtils.logDebugInfo("ConnectLoginCloudComm", "Device removed from subscriptions")
        }
    }

    /**
     * Reports the installed version with state 1 after login and 0 otherwise, and result is always
     * "OK". Success needs status exactly "ok", which is case-sensitive, unlike logout. Other
     * replies and a null answer return -151.
     */
    @JvmStatic
    suspend fun reportAppState(isLogin: Boolean) : CloudAnswer {
        val cloudComm = BdCloudComm()
        if(serverName != null) {
            cloudComm.setServerName(serverName)
        }

        val params = JSONObject()
        val pdi = appId?.let { PdiUtils.getPdi(it) } ?: return CloudAnswer(-4004, "App id is null")
        try {
            params.put("app_id", appId)
            params.put("installed_version", BDUtils.getVersionName(context))
            params.put("result", "OK")
            params.put("state", if (isLogin) 1 else 0)
        } catch (e: JSONException) {
        }

        val answer = cloudComm.request("connect/app_mgmt", "report_app_state", params, pdi)
        if (answer != null) {
            val statusCode = answer.getHttpResponseCode()
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return CloudAnswer(statusCode, "Http error code: $statusCode")
            }
            val json = answer.getResultResponse()
                ?: return CloudAnswer(answer.getErrorCodeFromJsonRPC(), answer.getErrorMessageFromJsonRPC())
            if (TextUtils.equals(json.optString("status"), "ok")) {
                return CloudAnswer(HttpURLConnection.HTTP_OK)
            }
        }
        return CloudAnswer(-151, "Error during reporting app state")
    }

    /**
     * Keeps the valid groups, marks the one whose context_id equals currentContextId, and adds a
     * personal group for the primary context when no valid group carries that id. Example: X is
     * valid, Y is invalid, the current context is X and the primary is P. The stored result is [X
     * with current true, {context_id P, current false, group_type personal, invite_accepted
     * true}].
     */
    private fun saveAccountGroups(accountGroupsArray: JSONArray?, currentContextId:String, primaryContextId: String) {
        log("[getUserInfo] accountGroups: $accountGroupsArray --- currentContextId: $currentContextId --- primaryContextId: $primaryContextId")
        if (accountGroupsArray != null) {
            try {
                val groupsArray = JSONArray()
                val n = accountGroupsArray.length()
                // Cycling the account groups in order to retrieve the current group
                var primaryGroupFound = false
                for (i in 0 until n) {
                    val groupItem = accountGroupsArray[i] as JSONObject
                    if (!isValidGroup(groupItem)) continue
                    val groupId: String =
                        groupItem.optString("context_id")
                    if(primaryContextId == groupId) primaryGroupFound = true
                    // This writes into the response's own group object before it is copied over.
                    groupItem.put("current", groupId == currentContextId)
                    groupsArray.put(groupItem)
                }

                // When the primary id is empty, no extra group is added.
                if(!primaryGroupFound && primaryContextId.isNotEmpty()) {
                    val primaryGroup = JSONObject()
                    primaryGroup.put("context_id", primaryContextId)
                    primaryGroup.put("current", currentContextId == primaryContextId)
                    primaryGroup.put("group_type", "personal")
                    primaryGroup.put("invite_accepted", true)
                    groupsArray.put(primaryGroup)
                }

                // Groups are stored as JSON text. A JSONException or a missing array clears the
                // stored value to null.
                ConnectLoginSettings.getInstance().userGroups = groupsArray.toString()
            } catch (e: JSONException) {
                ConnectLoginSettings.getInstance().userGroups = null
            }
        } else {
            ConnectLoginSettings.getInstance().userGroups = null
        }
    }

    /**
     * Each commercial field is written only when its key is present, so missing keys keep their
     * earlier values.
     */
    private fun saveCommercialContact(jsonResponse: JSONObject) {
        val commercialContactObj =
            jsonResponse.optJSONObject("commercial_contact") ?: return
        if (commercialContactObj.has("website")) ConnectLoginSettings.getInstance()
            .setCommercialContractWebsite(
                commercialContactObj.optString(
                    "website",
                    null
                )
            )
        if (commercialContactObj.has("phone")) ConnectLoginSettings.getInstance()
            .setCommercialContractPhone(
                commercialContactObj.optString(
                    "phone",
                    null
                )
            )
        if (commercialContactObj.has("email")) ConnectLoginSettings.getInstance()
            .setCommercialContractEmail(
                commercialContactObj.optString(
                    "email",
                    null
                )
            )
    }

    /**
     * Only the website field of customer_contact is read.
     */
    private fun saveCustomerContact(jsonResponse: JSONObject) {
        val customerContactObj =
            jsonResponse.optJSONObject("customer_contact") ?: return
        if (customerContactObj.has("website")) ConnectLoginSettings.getInstance()
            .setCustomerContactWebsite(customerContactObj.optString("website", null))
    }

    /**
     * Reads the flags under newsletter.viaProduct. Each one is set only when its key exists, and
     * the fallback true is used when the value cannot be read as a boolean.
     */
    private fun saveNewsletterPrefs(jsonResponse: JSONObject) {
        val newsletterObj = jsonResponse.optJSONObject("newsletter")
            ?: return
        val productObj = newsletterObj.optJSONObject("viaProduct")
            ?: return
        if (productObj.has("receiveThreatsInsights")) ConnectLoginSettings.getInstance()
            .setNewsletterThreatsInsightsEnabled(
                productObj.optBoolean("receiveThreatsInsights", true)
            )
        if (productObj.has("receiveNews")) ConnectLoginSettings.getInstance()
            .setNewsletterNewsEnabled(productObj.optBoolean("receiveNews", true))
        if (productObj.has("receiveOffers")) ConnectLoginSettings.getInstance()
            .setNewsletterOffersEnabled(productObj.optBoolean("receiveOffers", true))
    }

    /**
     * code is 200 on success, or the HTTP status, the JSON-RPC error code or a negative local
     * code. errorMessage is null on success.
     */
    data class CloudAnswer(val code: Int, val errorMessage: String? = null)

    /**
     * This is a member extension, so it can only be called where this object is in scope.
     * LoginResultUtils exposes the same check as a plain function.
     */
    fun CloudAnswer.isSuccessful() = code == HttpURLConnection.HTTP_OK

    object LoginResultUtils {
        fun isSuccessful(answer: CloudAnswer) = answer.isSuccessful()
    }

    /**
     * Sends the text to the crash reporter when one exists, and to the debug log in every case.
     */
    fun log(text: String) {
        SharedUtils.getCrashReporter()?.log(text)
        BDUtils.logDebugInfo("tag_bms_12715", text)
    }
}
