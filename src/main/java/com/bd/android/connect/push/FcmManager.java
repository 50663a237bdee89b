package com.bd.android.connect.push;

import android.app.Activity;
import android.content.Context;

import app.push.callback.PushMessageMonitor;
import callback.PushRegisterListener;
import app.push.callback.UnregisterListener;

import com.bd.android.connect.login.ConnectLoginCloudComm.CloudAnswer;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.eventbus.Events;

import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Used to communicate with Google Firebase services and push-nimbus server.
 */
public class FcmManager {

    private static FcmManager instance = null;

    private GoogleRegistrar googleRegistrar = null;
    private PushRegistrar pushRegistrar = null;
    private PushMessageMonitor listener = null;

    private FcmManager(Context context) {
        this.googleRegistrar = new GoogleRegistrar(context);
        this.pushRegistrar = new PushRegistrar(context);
        EventBus.getDefault().register(this);
    }

    private void resetRegistrations() {
        this.googleRegistrar.clearStorage();
    }

    /**
     * @return listener
     */
    static PushMessageMonitor getListener() {
        if (instance != null) {
            return instance.listener;
        }
        return null;
    }

    /**
     * @return instance of FcmManager
     * @throws NotInitializedException
     */
    public static FcmManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new NotInitializedException("FCMManager wasn't initialized");
        }
    }

    /**
     * Initializes FcmManager.
     * @param context Context
     */
    public static void initialize(Context context) {
        if (instance == null && context != null) {
            instance = new FcmManager(context.getApplicationContext());
        }
    }

    /**
     * @return true if FcmManager was initialized, otherwise false
     */
    public static boolean isInitialized() {
        return (instance != null);
    }


    /**
     * Register with push-nimbus
     *
     * @param googleId        the google token
     * @param appId           app id
     * @param connectDestination connect destination object
     * @param topic           the topic register for
     * @param listener        the PushRegisterListener listener. Can be null
     */
    public void registerPush(String senderId, String googleId, String appId, String topic, JSONObject connectDestination, PushRegisterListener listener) {
        pushRegistrar.register(listener, senderId, googleId, appId, topic, connectDestination);
    }

    /**
     * Get FCM token for specified Sender ID and notifies callback for result
     *
     * @param senderId the sender id whom the Google Firebase is service registered
     * @param listener (PushRegisterListener) the listener which will be notified. can be null
     */
    public void registerGoogle(String senderId, PushRegisterListener listener, Activity activity) {
        googleRegistrar.register(senderId, listener, activity);
    }

    /**
     * Reschedules the registration of every stored registration entry.
     */
    public void processPending() {
        pushRegistrar.rescheduleAll();
    }

    public void removeRegistration(String senderId) {
        googleRegistrar.unregister(senderId);
    }

    public CloudAnswer unregisterAll() {
        return pushRegistrar.unregisterAll();
    }

    public void unregisterPush(String senderId, String appId, String topic, JSONObject connectDestination, UnregisterListener listener) {
        pushRegistrar.unregister(listener, senderId, topic, appId, connectDestination);
    }

    @Subscribe
    public void onInvalidCredentials(Events.InvalidCredentials credentials) {
        resetRegistrations();
    }

    @Subscribe
    public void onLogout(Events.Logout logout) {
        resetRegistrations();
    }
}
