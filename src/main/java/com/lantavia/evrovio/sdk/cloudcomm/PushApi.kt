package com.lantavia.evrovio.sdk.cloudcomm

import android.content.Context
import com.bd.android.connect.push.FcmManager
import com.bd.android.connect.push.PushIntents
import com.bd.android.shared.NotInitializedException
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import app.events2.EventDispatcher
import callback.PushRegisterListener
import app.push.event.PushEventSender
import org.json.JSONObject

/**
 * The APIs for push features
 */
object PushApi : CloudPushInterface {
    private const val TAG = "PushApi"

    private const val TOPIC_EVENT = "event"
    private var eventsManager: PushEventSender? = null

    /*
     * The below function returns the singleton push manager, initializing it first if needed.
     */
    private fun getPushManager(ctx: Context): FcmManager {
        // getInstance throws NotInitializedException until initialize has run, so the first call
        // initializes the manager here and the instance is fetched again below.
        try {
            return FcmManager.getInstance()
        } catch (e: NotInitializedException) {
            FcmManager.initialize(ctx)
        }
        return FcmManager.getInstance()
    }

    override fun handlePush(payload: JSONObject) {
        val ctx = EvroVioProvider.getContext()

        // Without a context the push content broadcast is skipped, but the payload is still handed
        // to the event dispatcher.
        ctx?.let { PushIntents.sendPushContent(it, payload) }

        //Deliver the push message to the recipient
        EventDispatcher.handlePayload(payload)
    }

    /**
     * Before anything else has done, invoke the setupPush method to register the keys need for
     * initial communication with the backend service.
     */
    fun setupPush(
        dispatchMeta: String,
        onCompleteListener: (response: EvroVioResponse<*, *>) -> Unit
    ) {
        // check if AppId is already set
        val appId = EvroVioProvider.getAppId()
        // The checks run in the order app id, sender id, context; the first missing value is
        // reported and nothing is registered.
        if (appId == null) {
            onCompleteListener(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.AppId))
            return
        }

        // check if Sender Id is already set
        val senderId = EvroVioProvider.getSenderId()
        if (senderId == null) {
            onCompleteListener(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.SenderId))
            return
        }

        //check if we have initialized sdk with context.
        val ctx = EvroVioProvider.getContext()
        if (ctx == null) {
            onCompleteListener(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context))
            return
        }

        // create eventsManager instance
        if (eventsManager == null) {
            eventsManager = PushEventSender(EvroVioProvider.getContext())
        }

        // get a PushManager object
        val pushMgr = getPushManager(ctx)
        // Any earlier registration for dispatchMeta is dropped first, so calling setupPush again
        // starts a fresh registration.
        pushMgr.removeRegistration(dispatchMeta)

        //Register for push to obtain the Nimbus push ID
        pushMgr.registerPush(senderId, "", appId, TOPIC_EVENT, null,
            object : PushRegisterListener {
                // The listener completes only from this callback, so the result's pushId is the
                // Nimbus token, which may be null; the Google token callback is ignored.
                override fun onPushNimbusRegister(nimbusToken: String?) {
                    onCompleteListener(EvroVioResponse.Success(PushResult(nimbusToken)))
                }

                override fun onPushGoogleRegister(senderId: String?, googleToken: String?) {}
            })
    }
}
