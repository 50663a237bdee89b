/*
 * Manages the account login lifecycle as a single shared instance: it exchanges temporary or
 * bootstrap tokens for account access, connects the app, fetches user info, switches account
 * contexts and logs out. It does this by chaining suspend calls to ConnectLoginCloudComm, where
 * each step returns a CloudAnswer and most chains stop at the first unsuccessful one. Public async
 * methods launch those chains on a background scope, deliver the result code to a listener on the
 * main thread, then post EventBus events. The instance subscribes to its own Login and Logout
 * events, which register or unregister the push receiver and start or stop SessionTracker. It must
 * be constructed, through initialize or the context-only constructor, before requireInstance is
 * called.
 */
package com.bd.android.connect.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.text.TextUtils
import com.bd.android.connect.devicemerge.DeviceMerger
import com.bd.android.connect.login.ConnectLoginCloudComm.CloudAnswer
import com.bd.android.connect.login.ConnectLoginCloudComm.LoginResultUtils
import com.bd.android.connect.push.FcmManager
import com.bd.android.connect.push.PushIntents
import com.bd.android.connect.subscriptions.SubscriptionManager
import com.bd.android.shared.BDUtils
import com.bd.android.shared.NotInitializedException
import com.bd.android.shared.eventbus.Events
import app.events.LoginEvent
import app.events.SwitchContextEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.push.format.AppPreferences
import app.settings.ConnectPrefs
import app.push.event.PushEventSender
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import session.SessionTracker
import userprofile.UserProfileNotifier
import app.util.GroupMembership
import app.util.ObjectUtils

/**
 * The primary constructor is private, so outside code creates the instance through initialize or
 * through the public context-only constructor, which fills the other three values with fixed
 * strings.
 */
class ConnectLoginManager private constructor(
    private val context: Context,
    val appId: String,
    val partnerId: String,
    private val senderId: String
) {

    /**
     * Kept as a field so that the same receiver object registered in onLogin is the one
     * unregistered in onLogout and onInvalidCredentials.
     */
    private val connectAccountReceiver = ConnectAccountReceiver()
    /**
     * Assigned in the init block or in the context-only constructor; reading it before either has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var mConnectLoginSettings: ConnectLoginSettings
    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the scope or its siblings; the
     * work runs on Default and only the listener callbacks switch to Main.
     */
    private val scope =  CoroutineScope(Dispatchers.Default + SupervisorJob())

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var instance: ConnectLoginManager? = null
        // Set only by the context-only constructor and read in the init block, where true skips
        // all setup; it is separate from isInitialized(), which checks instance instead.
        private var isInitialized: Boolean = false

        @JvmStatic
        fun requireInstance(): ConnectLoginManager {
            return instance ?: throw NotInitializedException("ConnectLoginManager not initialized")
        }

        @JvmStatic
        fun isInitialized() = instance != null

        // Only the first call creates the instance, so later calls with different ids are ignored,
        // but each call still starts SessionTracker when an account is logged in.
        fun initialize(context: Context, appId: String, partnerId: String, senderId: String) {
            if (instance == null) {
                instance = ConnectLoginManager(context, appId, partnerId, senderId)
            }
            if (ConnectAccountUtils.isLoggedIn()) {
                SessionTracker.start(context)
            }
        }

    }


    // #################################### CLOUDCOMM INIT ####################

    constructor(context: Context) :
            this(context, "appId", "com.example.partner", "senderId") {
        // Kotlin runs the init block before this body, so on the first construction the setup
        // still runs; only constructions after this flag is set skip it.
        isInitialized = true
        instance = this
        // Assigned again here so the settings are available even when the init block skipped its
        // setup.
        mConnectLoginSettings = ConnectLoginSettings.getInstance()
    }

    init {
        if (!isInitialized) {
            // Only ConnectLoginCloudComm receives the application context; the other components
            // are given the context passed in.
            val storedContext = context.applicationContext


            ConnectLoginCloudComm.init(storedContext, partnerId, appId, senderId)
            ConnectLoginSettings.init(context)
            AppPreferences.init(context)
            ConnectPrefs.init(context)
            DeviceMerger.init(context, appId)
            FcmManager.initialize(context)

            //register to event bus
            EventBus.getDefault().register(this)

            // Must be set before the Login post below: EventBus delivers that event synchronously
            // to this object, which is already registered, and onLogin reads these settings
            // through checkBugFixUserMail.
            this.mConnectLoginSettings = ConnectLoginSettings.getInstance()


            if (ConnectAccountUtils.isLoggedIn()) {
                EventBus.getDefault().post(Events.Login())

                if (SubscriptionManager.isInitialized()) {
                    DeviceMerger.getInstance().check(false);
                }

                // loginUser records appId after a successful login; when the recorded id differs
                // from this one, the app is connected again in the background, without posting
                // another Login event.
                if (AppPreferences.getAppId() != appId) {
                    connectApp()
                }

            }
        }
    }


    // #################################### EVENTBUS INTERFACE ################

    interface GroupsListener {
        fun onGetGroupsResponse(groups: List<GroupMembership>)
    }

    interface LoginListener {
        fun onConnectLoginResponse(result: Int)
    }

    interface LogoutListener {
        fun onConnectLogoutResponse(result: Int)
    }

    interface SwitchContextListener {
        fun onSwitchContextResponse(result: Int)
    }


    // ######################### CONTEXT EVENT #################################

    private fun postGroupChange(
        isSuccess: Boolean,
        error: String?,
        oldGroup: GroupMembership?,
        newGroup: GroupMembership?
    ) {
        EventBus.getDefault().post(SwitchContextEvent(isSuccess, error, oldGroup, newGroup))
    }

    // ################################ LOGIN #################################

    private fun buildMgmtPayload() = JSONObject().apply {
        // Names the management device for this partner; for example, partnerId "p" gives app_id
        // "p.connect_mgmt".
        putOpt("device_id", "mgmt")
        putOpt("app_id", "$partnerId.connect_mgmt")
    }

    /**
     * The event is sent with a null callback, and nothing waits for or checks its result.
     */
    fun unregisterMgmtDevice() {
        // unregister mgmt devices
        val events = PushEventSender(context)
        val payload =
            buildMgmtPayload()
        events.sendEvent(senderId, appId, payload, null)
    }


    /**
     * Called after login, with the temporary token received from the web
     * associated to the identification flow already executed in the browser.
     * This token, along with additional user info, is exchanged for a permanent
     * API token which will be used to perform various request on this specific user.
     *
     * @param tempUserToken temporary user token received after the identification flow is completed in the browser.
     * @param listener used to notify the user after the login flow is completed.
     */
    fun loginWithTempToken(
        tempUserToken: String,
        loginType: String?,
        listener: LoginListener
    ) {
        // Token login with no redirect URL and no verifier.
        performTokenLogin(tempUserToken, null, null, loginType, listener)
    }

    fun performTokenLogin(
        tempUserToken: String,
        redirectUrl: String?,
        verifier: String?,
        loginType: String?,
        listener: LoginListener
    ) {
        // The whole chain runs on the background scope; only the listener call and the event posts
        // run on Main.
        scope.launch {
            val result = tokenLoginSync(tempUserToken, redirectUrl, verifier, loginType)
            withContext(Dispatchers.Main) {
                listener.onConnectLoginResponse(result.code)

                if (LoginResultUtils.isSuccessful(result)) {
                    EventBus.getDefault().post(LoginEvent(true, null, isAutoLogin = false))
                } else {
                    // A failure calls ConnectAccountUtils.logout before the failed LoginEvent is
                    // posted. Success posts only LoginEvent, because tokenLoginSync passes
                    // announce=true, so Events.Login was already posted inside the chain.
                    ConnectAccountUtils.logout()
                    EventBus.getDefault().post(LoginEvent(false, result.errorMessage, isAutoLogin = false))
                }
            }
        }
    }

    /**
     * Exchanges the temporary token for a permanent one, then continues with either the app
     * connect chain or the user login, returning the first failing answer or the final one.
     */
    suspend fun tokenLoginSync(
        tempUserToken: String?,
        redirectUrl: String?,
        verifier: String?,
        loginType: String?
    ): CloudAnswer {
        val answer: CloudAnswer =
            ConnectLoginCloudComm.getPermanentToken(tempUserToken, redirectUrl, verifier, loginType)
        if (!LoginResultUtils.isSuccessful(answer)){
            return answer
        }

        // Copies the new-context temp token held in the settings into the user token that the
        // later cloud calls use.
        mConnectLoginSettings.setUserToken(mConnectLoginSettings.getNewContextTempUserToken())
        // A non-management app always connects. A management app only fetches user info when
        // partnerId is not "com.example.partner", and otherwise connects as well.
        if (! AppPreferences.isManagementApp()) {
            return connectAppSync(true)
        } else if (partnerId != "com.example.partner") {
            return loginUser(true)
        } else {
            return connectAppSync(true)
        }


    }

    /**
     * Sends the management unregister event without waiting for it; only the FcmManager answer
     * decides the result.
     */
    fun unregisterAllPushSync(): CloudAnswer {

        val events = PushEventSender(context)
        val payload = buildMgmtPayload()

        events.sendEvent(senderId, appId, payload, null)

        val result: CloudAnswer = FcmManager.getInstance().unregisterAll()

        return result
    }

    // ################################# LOGIN EVENT ############################

    fun postLoginEvent() {
        EventBus.getDefault().post(Events.Login())
        BDUtils.logDebugDebug("EVENTBUS", "ConnectLoginManager posted a Login event")
    }

    fun postLogoutEvent() {
        EventBus.getDefault().post(Events.Logout())
        BDUtils.logDebugDebug("EVENTBUS", "ConnectLoginManager posted a Logout event")
    }

    fun updateUserInfo(
        email: String,
        username: String?,
        profileImageUrl: String?
    ) {
        // compare with current saved fields and if different, notify all subscribers

        val oldUserName: String = ObjectUtils.firstNonNull(username, "") as String
        // The parameters hold the values cached before a refresh; they are compared with what the
        // settings hold now.
        val oldProfileImageUrl: String =
            ObjectUtils.firstNonNull(profileImageUrl, "") as String
        println("oldUserName: $oldUserName")

        val userEmail = ConnectLoginSettings.getInstance().userMail
        val userName = ConnectLoginSettings.getInstance().userName
        val userProfileImageUrl = ConnectLoginSettings.getInstance().profileImageUrl
        // Null and empty are treated as equal: a cached null name and a fresh "" both become "",
        // so no change is reported.
        val fixedUserName: String = ObjectUtils.firstNonNull(userName, "") as String
        val fixedProfileImageUrl: String = ObjectUtils.firstNonNull(userProfileImageUrl, "") as String
        val userStatus = ConnectLoginSettings.getInstance().userStatus
        // The email is compared without that normalisation, so a null stored mail differs from any
        // passed email, including "".
        if (email != userEmail || oldUserName != fixedUserName || oldProfileImageUrl != fixedProfileImageUrl) {

            UserProfileNotifier.notifyProfileChanged(
                userName,
                userEmail,
                userProfileImageUrl,
                userStatus
            )
        }
    }

    // requests the user info again when the stored mail or fingerprint is missing
    fun checkBugFixUserMail() {
        val loggedIn = ConnectAccountUtils.isLoggedIn()
        val userMail = mConnectLoginSettings.userMail
        // User info is fetched again only for a logged-in user whose stored mail is empty or whose
        // fingerprint is null.
        if (loggedIn && (TextUtils.isEmpty(userMail) || mConnectLoginSettings.userFingerprint == null)) {
            scope.launch {
                ConnectLoginCloudComm.getUserInfo()
            }
        }
    }

    /**
     * Defaults to announce=false, so the Events.Login event is not posted unless the caller asks
     * for it.
     */
    fun connectApp(announce: Boolean = false, listener: LoginListener? = null) {
        scope.launch {
            val result = connectAppSync(announce)
            withContext(Dispatchers.Main) {
                listener?.onConnectLoginResponse(result.code)
            }
        }
    }

    /**
     * Connect, then report the app state, then log the user in; each step returns its own answer
     * as soon as it fails.
     */
    suspend fun connectAppSync(announce: Boolean = true) : CloudAnswer {
        val answer = ConnectLoginCloudComm.connectApp()
        if (!LoginResultUtils.isSuccessful(answer)){
            return answer
        }

         // Management apps skip the app state report.
         if (!AppPreferences.isManagementApp()) {
             val reportAnswer = ConnectLoginCloudComm.reportAppState(true)
             if (!LoginResultUtils.isSuccessful(reportAnswer)){
                 return reportAnswer
             }
         }

        return loginUser(announce);
    }

    suspend fun loginUser(announce: Boolean) : CloudAnswer{
        // The management device is unregistered before the user info is fetched, whatever that
        // fetch later returns.
        unregisterMgmtDevice()
        val answer = ConnectLoginCloudComm.getUserInfo()
        if (LoginResultUtils.isSuccessful(answer)){
            // This stored id is what the init block compares against on the next start.
            AppPreferences.setAppId(appId)
            if (announce) {
                postLoginEvent()
            }
        }
        return answer
    }

    // ##################################### LOG OUT #########################

    /**
     * Called during the de-authenticate flow and unregisters registered devices,
     * removes subscriptions and it performs a logout.
     *
     * @param listener user defined call back used to notify that logout flow is completed
     */
    fun performLogout(force: Boolean, listener: LogoutListener) {

        scope.launch {

            // Only non-management apps do the full logout and post Events.Logout, which runs the
            // local cleanup in onLogout.
            if (! AppPreferences.isManagementApp()) {

                val result = logout(force)

                withContext(Dispatchers.Main) {
                    postLogoutEvent()
                    listener.onConnectLogoutResponse(result.code)
                }

            } else {

                // The management app only logs out in the cloud and posts no Logout event, so
                // onLogout's cleanup does not run here.
                val result = ConnectLoginCloudComm.logout()
                // nothing else to do for the management app
                withContext(Dispatchers.Main) {
                    listener.onConnectLogoutResponse(result.code)
                }
            }
        }
    }



    /**
     * Performs the logout that matches the app type, and switchContext calls it before logging
     * into the new context.
     */
    suspend fun loginIfNeeded() : CloudAnswer {
        return if (AppPreferences.isManagementApp()) {
            ConnectLoginCloudComm.logout()
        } else {
            logout()
        }
    }

    suspend fun logout(force: Boolean = false) : CloudAnswer{
        val unregisterAllPushAnswer = unregisterAllPushSync()
        // Without force, a failed push unregister aborts the logout and returns that error; with
        // force, the logout continues.
        if (!LoginResultUtils.isSuccessful(unregisterAllPushAnswer) && ! force){
            return CloudAnswer(unregisterAllPushAnswer.code, unregisterAllPushAnswer.errorMessage)
        }

        // The answers of these two calls are ignored, so their failures do not stop the logout.
        ConnectLoginCloudComm.removeDeviceFromSubscriptions()
        ConnectLoginCloudComm.reportAppState(false)

        //call logout to cloud comm
        val answer = ConnectLoginCloudComm.logout()
        // With force, a failed cloud logout is reported as success: for example, a 500 answer
        // becomes CloudAnswer(200).
        return if (!LoginResultUtils.isSuccessful(answer) && force){
            CloudAnswer(200)
        } else CloudAnswer(answer.code, answer.errorMessage)
    }

    fun performAutoLogin(bootstrapToken: String, listener: LoginListener) {
        /*
         1. bootstrap this app
         2. connect app
         3. callback onConnectLoginResponse
          */
        scope.launch {
            val bootAnswer = ConnectLoginCloudComm.bootstrapApp(bootstrapToken)
            // A failed bootstrap skips the connect step, and its answer goes to the listener.
            val result =  if (LoginResultUtils.isSuccessful(bootAnswer)) {
                connectAppSync(announce = true)
            } else {
                bootAnswer
            }
            withContext(Dispatchers.Main) {
                listener.onConnectLoginResponse(result.code)
                if (LoginResultUtils.isSuccessful(result)) {
                    EventBus.getDefault().post(LoginEvent(true, null, isAutoLogin = true))
                } else {
                    // Only this exact error text adds the bootstrap token to the failure event;
                    // every other failure omits it.
                    if (result.errorMessage == "User token is null") {
                        EventBus.getDefault().post(LoginEvent(false, result.errorMessage, bootstrapToken, true))
                    } else {
                        EventBus.getDefault().post(LoginEvent(false, result.errorMessage, isAutoLogin = true))
                    }
                }
            }
        }
    }

    /**
     * Does the same local cleanup as onLogout when the cloud reports invalid credentials.
     */
    @Subscribe
    fun onInvalidCredentials(event: Events.InvalidCredentials) {
        BDUtils.logDebugDebug(
            "EVENTBUS",
            "ConnectLoginManager received Invalid Credentials event"
        )
        ConnectAccountUtils.logout()
        AppPreferences.clearAll()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectAccountReceiver)
        SessionTracker.stop(context);
    }

    /**
     * Runs for each Events.Login, including the one posted in the init block, so the push receiver
     * and SessionTracker are set up again on every login.
     */
    @Subscribe
    fun onLogin(event: Events.Login) {
        BDUtils.logDebugDebug("EVENTBUS", "ConnectLoginManager received Login event")
        checkBugFixUserMail()
        // every time a user logs in, re-register the push events receiver
        val eventFilter: IntentFilter = PushIntents.createPushFilter(partnerId, appId)
        LocalBroadcastManager.getInstance(context).registerReceiver(connectAccountReceiver, eventFilter)
        SessionTracker.start(context);
    }

    @Subscribe
    fun onLogout(event: Events.Logout) {
        ConnectAccountUtils.logout()
        AppPreferences.clearAll()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectAccountReceiver)
        SessionTracker.stop(context);

    }


    /**
     * Returns the stored userFingerprint value from the settings.
     */
    fun getUserEmail(): String? {
        return mConnectLoginSettings.userFingerprint
    }

    suspend fun getUserInfoSync() : CloudAnswer {
        return ConnectLoginCloudComm.getUserInfo()
    }

    /**
     * Takes a snapshot of the cached profile before the refresh, so updateUserInfo can compare old
     * and new values and notify only on a change.
     */
    fun getUserInfoAsync() {
        scope.launch {
            val currentUserEmail = ConnectLoginSettings.getInstance().userMail
            val currentUserName = ConnectLoginSettings.getInstance().userName
            val currentProfileImageUrl = ConnectLoginSettings.getInstance().profileImageUrl
            getUserInfoSync()
            updateUserInfo(currentUserEmail.orEmpty(), currentUserName, currentProfileImageUrl)
        }
    }

    /**
     * Fetches a token for the target context, logs out of the current one, then connects the app
     * with that token. Group change events are posted on both success and failure.
     */
    fun switchContext(contextId: String, listener: SwitchContextListener) {
        scope.launch {
            val newTokenResult: CloudAnswer = ConnectLoginCloudComm.switchContext(contextId)

            // Both groups are looked up after the token call and before the logout, so they
            // describe the state before the switch.
            val currentGroup = LoginGroups.getActiveGroup()
            val newGroup = LoginGroups.findGroup(contextId)

            if (LoginResultUtils.isSuccessful(newTokenResult)
            ) {

                val logoutResult : CloudAnswer = loginIfNeeded()

                if (!LoginResultUtils.isSuccessful(logoutResult)) {
                    postGroupChange(false, logoutResult.errorMessage, currentGroup, newGroup);
                    withContext(Dispatchers.Main) {
                        listener.onSwitchContextResponse(logoutResult.code)
                    }
                } else {
                    // The local session is cleared before the new context's temp token is
                    // installed and used by connectAppSync.
                    ConnectAccountUtils.logout();
                    // set the temp user token not the permanent token
                    mConnectLoginSettings.setUserToken(mConnectLoginSettings.newContextTempUserToken)
                    // log in to family
                    val loginResult : CloudAnswer = connectAppSync(false)
                    // announce=false is passed above, so a switch posts no Login event; the
                    // outcome is reported through the listener and SwitchContextEvent.
                    if (!LoginResultUtils.isSuccessful(loginResult)) {
                        withContext(Dispatchers.Main) {
                            listener.onSwitchContextResponse(loginResult.code)
                            postGroupChange(
                                false,
                                loginResult.errorMessage,
                                currentGroup,
                                newGroup
                            );
                        }
                    } else {

                        // update subscriptions in account settings if subscriptions has been initialized
                        if (SubscriptionManager.isInitialized()) {
                            // Subscriptions are refreshed only when SubscriptionManager has been
                            // initialized.
                            SubscriptionManager.getInstance().refreshAll()
                        }
                        postGroupChange(true, null, currentGroup, newGroup);
                        withContext(Dispatchers.Main) {
                            // On success, the listener receives the code of the logout answer.
                            listener.onSwitchContextResponse(logoutResult.code)
                        }
                    }
                }

            } else {
                withContext(Dispatchers.Main) {
                    listener.onSwitchContextResponse(newTokenResult.code)
                    postGroupChange(
                        false,
                        newTokenResult.errorMessage,
                        currentGroup,
                        newGroup
                    );
                }
            }

        }
    }


    /**
     * The user info answer is ignored, so the listener always gets whatever groups LoginGroups
     * holds, even when the refresh failed.
     */
    fun getGroups(listener: GroupsListener) {
        scope.launch {
            ConnectLoginCloudComm.getUserInfo()
            withContext(Dispatchers.Main) {
                listener.onGetGroupsResponse(LoginGroups.getGroups())
            }
        }
    }

    /**
     * Returns the timestamp stored in the settings under the last account info fetch.
     */
    fun getCachedTimestamp(): Long {
        return mConnectLoginSettings.getLastAccountInfoTimestamp()
    }


}
