/*
 * Process-wide entry point for push: init builds one instance from the application context, and
 * its methods delegate token work to FcmTokenManager and topic registration to PushRegistrar. Its
 * @Subscribe handlers clear stored tokens on logout or invalid credentials.
 */
package com.bd.android.connect.push;

import android.app.Activity;
import android.content.Context;

import com.bd.android.shared.NotInitializedException;

import events.InvalidCredentialsEvent;
import events.LogoutEvent;

import org.greenrobot.eventbus.Subscribe;

import messaging.LegacyCallback;
import messaging.TokenCallback;
import messaging.UnregisterCallback;

import org.json.JSONObject;

public class PushManager {
    private static PushManager instance = null;
    private FcmTokenManager fcmTokenManager = null;

    private PushRegistrar pushRegistrar = null;

    private PushManager(Context context) {
        fcmTokenManager = new FcmTokenManager(context);
        pushRegistrar = new PushRegistrar(context);
        gl.c_2.c().r(this);
    }

    /**
     * Throws NotInitializedException until init has run with a non-null context.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            throw new NotInitializedException("FCMManager wasn't initialized");
        }
        return instance;
    }

    /**
     * Later calls and a null context are ignored, so the first instance stays; keeping the
     * application context avoids holding an activity.
     */
    public static void init(Context context) {
        if (instance == null && context != null) {
            instance = new PushManager(context.getApplicationContext());
        }
    }

    /**
     * Run by PushService when FCM issues a new token: re-arms alarms for failed token fetches,
     * then asks PushRegistrar to reschedule all.
     */
    void reregisterAll() {
        fcmTokenManager.retryPendingTokens();
        pushRegistrar.rescheduleAll();
    }

    /**
     * Wipes PushSettings via clearTokens; both subscribe handlers call it.
     */
    private void clearState() {
        fcmTokenManager.clearTokens();
    }

    // no legacy callback is kept
    static LegacyCallback getLegacyCallback() {
        return null;
    }

    public void registerTopic(String sender, String token, String appId, String topic, JSONObject strDestination, TokenCallback callback) {
        pushRegistrar.register(callback, sender, token, appId, topic, strDestination);
    }

    public void registerWithSenderId(String sender, TokenCallback callback, Activity activity) {
        fcmTokenManager.requestToken(sender, callback, activity);
    }

    public void removeToken(String sender) {
        fcmTokenManager.removeSenderToken(sender);
    }

    public void retryPending() {
        pushRegistrar.rescheduleAll();
    }

    public void unregisterTopic(String senderId, String appId, String topic, JSONObject strDestination, UnregisterCallback callback) {
        pushRegistrar.unregister(callback, senderId, topic, appId, strDestination);
    }

    @Subscribe
    public void onInvalidCredentials(InvalidCredentialsEvent event) {
        clearState();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        clearState();
    }

}
