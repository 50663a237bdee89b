package com.lantavia.evrovio.sdk.cloudcomm

import app.events2.EventDispatcher
import com.bd.android.connect.login.ConnectAccountUtils
import com.bd.android.connect.login.ConnectLoginManager
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import userprofile.UserProfileNotifier

/**
 * Account queries of the connect login; results reach the caller through the callback, on the
 * main thread.
 */
object AccountApi {

    private val accountInfoObserver = UserProfileNotifier.Listener { userName, email, profileImageUrl, userStatus ->
        EventDispatcher.dispatch(
            ACCOUNT.EVT_ACCOUNT_INFO_CHANGED(AccountInfo(userName, email, profileImageUrl, userStatus))
        )
    }

    fun registerAccountInfoObserver() {
        UserProfileNotifier.addListener(accountInfoObserver)
    }

    fun unregisterAccountInfoObserver() {
        UserProfileNotifier.removeListener(accountInfoObserver)
    }

    /**
     * Without [forced], account info fetched before is answered from storage; otherwise (or when
     * none was fetched yet) it is asked from the cloud first.
     */
    fun getAccountInfo(callback: (EvroVioResponse<*, *>) -> Unit, forced: Boolean = false) {
        if (!ConnectAccountUtils.isLoggedIn()) {
            callback(EvroVioResponse.Error(EvroVioResponseError.NotLoggedIn))
            return
        }
        val manager = ConnectLoginManager.requireInstance()
        CoroutineScope(Dispatchers.IO).launch {
            val code = if (forced || manager.getCachedTimestamp() <= 0L) {
                manager.getUserInfoSync().code
            } else {
                HttpURLConnection.HTTP_OK
            }
            withContext(Dispatchers.Main) {
                if (code == HttpURLConnection.HTTP_OK) {
                    callback(EvroVioResponse.Success(storedAccountInfo()))
                } else {
                    callback(EvroVioResponse.Error(LoginApi.getLoginErrorByCode(code)))
                }
            }
        }
    }

    fun getGroups(callback: (EvroVioResponse<*, *>) -> Unit) {
        if (!ConnectAccountUtils.isLoggedIn()) {
            callback(EvroVioResponse.Error(EvroVioResponseError.NotLoggedIn))
            return
        }
        ConnectLoginManager.requireInstance().getGroups(object : ConnectLoginManager.GroupsListener {
            override fun onGetGroupsResponse(groups: List<app.util.GroupMembership>) {
                callback(EvroVioResponse.Success(groups))
            }
        })
    }

    fun switchContext(contextId: String, callback: (EvroVioResponse<*, *>) -> Unit) {
        if (!ConnectAccountUtils.isLoggedIn()) {
            callback(EvroVioResponse.Error(EvroVioResponseError.NotLoggedIn))
            return
        }
        ConnectLoginManager.requireInstance().switchContext(contextId, object : ConnectLoginManager.SwitchContextListener {
            override fun onSwitchContextResponse(result: Int) {
                if (result == HttpURLConnection.HTTP_OK) {
                    callback(EvroVioResponse.Success(result))
                } else {
                    callback(EvroVioResponse.Error(LoginApi.getLoginErrorByCode(result)))
                }
            }
        })
    }

    private fun storedAccountInfo() = AccountInfo(
        ConnectAccountUtils.getUserName(),
        ConnectAccountUtils.getUserMail(),
        ConnectAccountUtils.getProfileImageUrl(),
        ConnectAccountUtils.getUserStatus()
    )
}
