/*
 * Signs the device in to and out of a cloud account through chained JSON-RPC calls, and keeps the
 * results in local settings. Public entry points start background work, an AsyncTask or a
 * single-thread executor, that gets a user token from a password, a partner or bootstrap token,
 * Google or Facebook. That token then drives connect login, agent registration or app connect, an
 * app-state report and a user-info fetch. Each step returns an int that passes back up the chain:
 * 200 for success, otherwise an HTTP status, a server error code or a fixed local code. The
 * singleton must be created by init or initWithListener before getInstance, and its own EventBus
 * subscribers register the push receiver and schedule or cancel pings on Login, Logout and
 * InvalidCredentials.
 */
package com.bd.android.connect.login;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.bd.android.connect.ping.PingScheduler;
import com.bd.android.connect.push.FcmManager;
import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.NotInitializedException;
import com.bd.android.shared.eventbus.Events;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.Gson;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bd.android.shared.crash.ICrashReporter;
import app.callbacktask.ResultCallback;
import app.callbacktask.SingleThreadExecutor;
import app.callbacktask.TaskExecutorService;
import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudResponse;
import app.events.EventsManager;
import com.chilisecurity.security.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import profile.UserProfile;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding login configuration; its private network methods block on the calling thread,
 * so they are only reached through the inner tasks, the executor or a background thread.
 */
public class LoginManager {
    private final static String TAG = "b";

    /**
     * Created once by init or initWithListener and never reset, so later init calls with other
     * arguments have no effect.
     */
    private static LoginManager instance;

    private String appId;
    private String partnerId;
    private String pushToken;
    private String agentName;
    /**
     * When non-null, every cloud call overrides its server with this value before sending.
     */
    private String sessionToken;
    /**
     * Counts consecutive IOException retries inside fetchGoogleToken; it goes back to 0 only when
     * the retry limit is reached.
     */
    private int retryCount = 0;

    private Context context;
    private TaskExecutorService executor;
    private ConnectLoginSettings connectPrefs;
    private app.settings.ConnectPrefs appSettings;
    private ICrashReporter connectConfig;
    private ConnectAccountReceiver accountReceiver;
    /**
     * Cleared at the start of retrieveBootstrap and loginWithPassword; loginWithPassword reads it
     * to choose between 2000 and 3000 for an AuthorizationError.
     */
    private boolean authFailed;

    /**
     * Runs the shared setup first, then keeps the crash reporter that getConnectConfig hands out.
     */
    private LoginManager(Context context, String appId, String partnerId, String pushToken, ICrashReporter connectConfig) {
        this(context, appId, partnerId, pushToken);
        this.connectConfig = connectConfig;
    }

    private LoginManager(Context context, String appId, String partnerId, String pushToken) {
        // The singleton outlives any caller, so it keeps the application context rather than the
        // one passed in.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.partnerId = partnerId;
        this.pushToken = pushToken;
        // Derived agent name, e.g. partnerId "p" gives "p.agent"; it selects the device
        // credentials for agent calls, fills app_id in device-info events and is the push filter
        // authority in onLogin.
        this.agentName = partnerId + ".agent";

        // Both settings singletons are initialized here so their getInstance calls just below, and
        // in the rest of this class, find them ready.
        ConnectLoginSettings.init(context);
        connectPrefs = ConnectLoginSettings.getInstance();
        app.settings.ConnectPrefs.init(context);
        appSettings = app.settings.ConnectPrefs.getInstance();
        accountReceiver = new ConnectAccountReceiver();
        FcmManager.initialize(context);

        // Registering before the post lets this instance's own onLogin receive the Login event for
        // an existing session, which registers the push receiver and schedules the ping.
        EventBus.getDefault().register(this);
        if (LoginSession.isLoggedIn())
            EventBus.getDefault().post(new Events.Login());
    }

    public String getAppId() {
        return appId;
    }

    public ICrashReporter getConnectConfig() {
        return connectConfig;
    }

    public String getFingerprint() {
        return connectPrefs.getUserFingerprint();
    }

    /**
     * Only the first call creates the instance; later calls are ignored, whatever arguments they
     * pass.
     */
    public static void init(Context context, String appId, String partnerId, String pushToken) {
        if (instance == null)
            instance =  new LoginManager(context, appId, partnerId, pushToken);
    }

    /**
     * Like init, but every call schedules a ping when a session exists, even if the instance was
     * already created.
     */
    public static void initWithListener(Context context, String appId, String partnerId, String pushToken, ICrashReporter connectConfig) {
        if (instance == null)
            instance =  new LoginManager(context, appId, partnerId, pushToken, connectConfig);
        if (LoginSession.isLoggedIn())
            PingScheduler.schedulePing(context, appId);
    }

    /**
     * Callers must have run init or initWithListener first, otherwise this throws
     * NotInitializedException.
     */
    public static LoginManager getInstance() {
        if (instance == null)
            throw new NotInitializedException("Login Manager not initialized");
        return instance;
    }

    public String getUserToken() {
        return connectPrefs.getUserToken();
    }

    /**
     * Final step of every successful chain: sends a device-info event only when a device id is
     * stored and a push token exists, then fetches user info. The Login event is posted only when
     * that fetch returns 200, and its code becomes the login result.
     */
    private int finishLogin() {
        EventsManager events = new EventsManager(context);
        JSONObject eParams = buildDeviceInfo();
        if (eParams != null && pushToken != null)
            events.sendEvent(pushToken, appId, eParams, null);

        int rc = fetchUserInfo();
        if (rc == 200)
            EventBus.getDefault().post(new Events.Login());
        return rc;
    }

    /**
     * Turns the user token returned by password or external login into a connect login with no
     * redirect URL and no verifier.
     */
    private int connectWithToken(String userToken) {
        return connectLogin(userToken, null, null);
    }

    /**
     * Exchanges a bootstrap token for a user token. Without an appId it returns -4004 at once;
     * otherwise it returns the registerAgent result, a local code, or the server's HTTP or error
     * code.
     */
    private int retrieveBootstrap(String bootstrapToken) {
        if (appId == null)
            return -4004;
        authFailed = false;
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        if (sessionToken != null)
            commWrapper.overrideServer(sessionToken);

        JSONObject params = new JSONObject();
        try {
            params.putOpt("bootstrap_token", bootstrapToken);
        } catch (JSONException ex) {
            return -164;
        }

        // Stays null unless the response names an app id, so unknown formats end in -4005 below.
        String bootstrapAppId = null;
        // A null response means no reply at all, which ends in -150 at the bottom.
        CloudResponse response = commWrapper.sendJsonRpc("connect/app_bootstrap", "retrieve", params, null);
        if (response != null) {
            int httpCode = response.getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResult = response.getResultObject();
                if (jsonResult != null) {
                    String userToken = jsonResult.optString("user_token", null);
                    // No user token yet: the token is kept as the referral token, which
                    // buildRegistrationPayload later sends as bootstrap_token in place of any
                    // passed token, and 32004 is returned.
                    if (userToken == null) {
                        // keep the bootstrap token for a later registration
                        connectPrefs.setReferralToken(bootstrapToken);
                        return 32004;
                    }
                    // Only non-management apps take their service and activity ids from the
                    // bootstrap result.
                    if (!appSettings.isManagementApp()) {
                        appSettings.setServiceId(jsonResult.optString("service_id", null));
                        appSettings.setActivityId(jsonResult.optString("activity_id", ""));
                    }
                    // Format 1.0 carries one app_id; format 2.0 carries an "apps" array that is
                    // scanned for an entry matching this appId.
                    String formatVersion = jsonResult.optString("format_version", "1.0");
                    if (formatVersion.equals("1.0")) {
                        bootstrapAppId = jsonResult.optString("app_id", null);
                    } else if (formatVersion.equals("2.0")) {
                        JSONArray apps = jsonResult.optJSONArray("apps");
                        if (apps != null) {
                            // Stops at the first matching entry. With no match, bootstrapAppId
                            // keeps the last readable entry's id and fails the check below; an
                            // entry that throws leaves the previous value in place.
                            for (int index = 0; index < apps.length(); index++) {
                                try {
                                    bootstrapAppId = apps.getJSONObject(index).optString("app_id", null);
                                    if (bootstrapAppId != null && bootstrapAppId.equals(appId))
                                        break;
                                } catch (JSONException ex) {
                                    // ignore exception
                                }
                            }
                        }
                    }
                    // The user token is stored only when the bootstrap targets this app;
                    // registration then reuses the bootstrap token.
                    if (bootstrapAppId != null && bootstrapAppId.equals(appId)) {
                        connectPrefs.setUserToken(userToken);
                        return registerAgent(bootstrapToken);
                    }
                    return -4005;
                } else
                    return response.getErrorCode();
            }
            // Non-200 HTTP statuses are returned unchanged.
            return httpCode;
        }
        return -150;
    }

    /**
     * Logs in with a partner token. Redirect URL and verifier are optional and sent only when
     * non-null.
     */
    private int connectLogin(String token, String redirectUrl, String verifier) {
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        if (sessionToken != null)
            commWrapper.overrideServer(sessionToken);

        JSONObject params = new JSONObject();
        try {
            params.put("partner_user_token", token);
            params.put("partner_id", partnerId);
            params.putOpt("app_id", appId);
            if (redirectUrl != null)
                params.put("redirect_url", redirectUrl);
            if (verifier != null)
                params.put("verifier", verifier);
            // An empty login_type resource leaves "type" out of the request.
            String loginType = context.getString(R.string.login_type);
            if (!TextUtils.isEmpty(loginType))
                params.put("type", loginType);
        } catch (JSONException ex) {
            return -162;
        }

        CloudResponse response = commWrapper.sendJsonRpc("connect/login", "connect", params, null);
        if (response != null) {
            int httpCode = response.getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResult = response.getResultObject();
                if (jsonResult != null) {
                    // optString without a fallback gives "" for a missing key, so the length check
                    // below catches both a missing and an empty token, returning -101.
                    String userToken = jsonResult.optString("user_token");
                    if (userToken.length() > 0) {
                        connectPrefs.setUserToken(userToken);

                        // Management apps stop here: one hard-coded partner id goes through
                        // connectApp, every other one fetches user info directly. Agent apps
                        // register the device, passing the partner token as bootstrap token.
                        if (appSettings.isManagementApp()) {
                            if ("com.lantavia".equals(partnerId)) {
                                return connectApp();
                            } else {
                                return finishLogin();
                            }
                        } else {
                            return registerAgent(token);
                        }
                    } else
                        return -101;
                } else
                    return response.getErrorCode();
            }

            return httpCode;
        }
        return -152;
    }

    /**
     * Registers this device as an agent using the credentials for agentName. A stored device_id
     * moves on to finishLogin or reportAppState(true). A 200 reply with an empty device_id, like a
     * null response, ends in -151.
     */
    private int registerAgent(String userToken) {
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        if (sessionToken != null)
            commWrapper.overrideServer(sessionToken);

        // The token only lands in the payload for non-management apps, and only when no referral
        // token is stored.
        JSONObject params = buildRegistrationPayload(userToken);
        JSONObject credentials = ConnectLoginHelper.getDeviceCredentials(agentName);
        CloudResponse response = commWrapper.sendJsonRpc("connect/app_mgmt", "register_agent", params, credentials);
        if (response != null) {
            int httpCode = response.getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResult = response.getResultObject();
                if (jsonResult != null) {
                    String deviceId = jsonResult.optString("device_id");
                    // update device id in storage
                    if (deviceId.length() > 0) {
                        connectPrefs.setDeviceId(deviceId);
                        if (appSettings.isManagementApp()) {
                            return finishLogin();
                        } else {
                            return reportAppState(true);
                        }
                    }
                } else
                    return response.getErrorCode();
            } else
                return httpCode;
        }

        return -151;
    }

    /**
     * Reports the app as enabled (1) or disabled (0) for this device. With enabled, a status of
     * exactly "ok" continues to finishLogin. With disabled it returns 200 without fetching user
     * info, which is what LogoutTask relies on. Any other status or a null response gives -151.
     */
    private int reportAppState(boolean enabled) {
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        if (sessionToken != null)
            commWrapper.overrideServer(sessionToken);

        JSONObject params = new JSONObject();
        JSONObject credentials = ConnectLoginHelper.getDeviceCredentials(agentName);
        try {
            params.put("app_id", appId);
            params.put("installed_version", BDUtils.getVersionName(context));
            params.put("result", "OK");
            // A JSONException while filling params is ignored, so the request is still sent with
            // whatever keys were already put.
            params.put("state", enabled ? 1 : 0);
        } catch (JSONException ex) {
            // ignore exception
        }
        CloudResponse response = commWrapper.sendJsonRpc("connect/app_mgmt", "report_app_state", params, credentials);
        if (response != null) {
            int httpCode = response.getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResult = response.getResultObject();
                if (jsonResult != null) {
                    String result = jsonResult.optString("status");
                    if (TextUtils.equals(result, "ok"))
                        return enabled ? finishLogin() : HttpURLConnection.HTTP_OK;
                } else
                    return response.getErrorCode();
            } else
                return httpCode;
        }

        return -151;
    }

    // we are a management app
    private int connectApp() {
        // Connects a management app to the account with its device payload. It is called only from
        // connectLogin's management branch, so the check below normally leads to finishLogin. An
        // empty device_id or a null response returns -165.
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        if (sessionToken != null)
            commWrapper.overrideServer(sessionToken);

        // For management apps the payload comes back wrapped as {"device": {...}}, and app_id and
        // user_token are added beside that wrapper.
        JSONObject params = buildRegistrationPayload(null);
        try {
            params.put("app_id", appId);
            params.put("user_token", connectPrefs.getUserToken());
        } catch (JSONException ex) {
            // ignore exception
        }
        CloudResponse response = commWrapper.sendJsonRpc("connect/connect", "connect_app", params, null);
        if (response != null) {
            int httpCode = response.getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResult = response.getResultObject();
                if (jsonResult != null) {
                    String deviceId = jsonResult.optString("device_id");
                    if (deviceId.length() > 0) {
                        connectPrefs.setDeviceId(deviceId);
                        if (appSettings.isManagementApp())
                            return finishLogin();
                        else
                            return reportAppState(true);
                    }
                } else
                    return response.getErrorCode();
            } else
                return httpCode;
        }
        return -165;
    }

    /**
     * Copies commercial contact fields from a user-info result; only keys present in
     * "commercial_contact" are written, so absent keys keep their stored values.
     */
    private void applyCommercialContact(JSONObject object) {
        JSONObject contactObj = object.optJSONObject("commercial_contact");
        if (contactObj == null)
            return;
        if (contactObj.has("website"))
            connectPrefs.setCommercialContractWebsite(contactObj.optString("website", null));
        if (contactObj.has("phone"))
            connectPrefs.setCommercialContractPhone(contactObj.optString("phone", null));
        if (contactObj.has("email"))
            connectPrefs.setCommercialContractEmail(contactObj.optString("email", null));
    }

    /**
     * Copies newsletter flags from newsletter.viaProduct, each only when its key is present; a
     * present value that cannot be read as a boolean stores true.
     */
    private void applyNewsletter(JSONObject object) {
        JSONObject newsletterObj = object.optJSONObject("newsletter");
        if (newsletterObj == null)
            return;
        JSONObject viaProductObj = newsletterObj.optJSONObject("viaProduct");
        if (viaProductObj == null)
            return;

        if (viaProductObj.has("receiveThreatsInsights"))
            connectPrefs.setNewsletterThreatsInsightsEnabled(viaProductObj.optBoolean("receiveThreatsInsights", true));
        if (viaProductObj.has("receiveNews"))
            connectPrefs.setNewsletterNewsEnabled(viaProductObj.optBoolean("receiveNews", true));
        if (viaProductObj.has("receiveOffers"))
            connectPrefs.setNewsletterOffersEnabled(viaProductObj.optBoolean("receiveOffers", true));
    }

    /**
     * Logs out on the server with the credentials for appId, not agentName. Missing credentials, a
     * null response or a status other than "ok" (case ignored) return -155. Only a successful
     * logout posts the Logout event here.
     */
    private int logoutRemote() {
        JSONObject credentials = ConnectLoginHelper.getDeviceCredentials(appId);
        if (credentials == null) {
            return -155;
        }

        CloudCommWrapper commWrapper = new CloudCommWrapper();
        if (sessionToken != null)
            commWrapper.overrideServer(sessionToken);

        CloudResponse response = commWrapper.sendJsonRpc("connect/login", "logout", null, credentials);
        if (response != null) {
            int httpCode = response.getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResult = response.getResultObject();
                if (jsonResult != null) {
                    String result = jsonResult.optString("status");
                    if (result.equalsIgnoreCase("ok")) {
                        EventBus.getDefault().post(new Events.Logout());
                        BDUtils.logDebug("EVENTBUS", "ConnectLoginManager posted a Logout event");
                        return HttpURLConnection.HTTP_OK;
                    }
                } else
                    return response.getErrorCode();
            } else
                return httpCode;
        }
        return -155;
    }

    /**
     * Builds {device_id, app_id: agentName} for push events, or returns null when no device id is
     * stored yet, which makes callers skip the event.
     */
    private JSONObject buildDeviceInfo() {
        String deviceId = ConnectLoginSettings.getInstance().getDeviceId();
        if (deviceId == null)
            return null;

        JSONObject eParams = null;
        try {
            eParams = new JSONObject();
            eParams.putOpt("device_id", deviceId);
            eParams.putOpt("app_id", agentName);
            return eParams;
        } catch (JSONException ex) {
            // ignore error
        }
        return null;
    }

    /**
     * Builds the device description sent at registration. The name key is "device_name" for
     * management apps and "agent_detected_name" otherwise, and the macs and imeis arrays appear
     * only when non-empty. For example, a non-management app with a stored referral token "r"
     * sends bootstrap_token "r" even when token is "t".
     */
    private JSONObject buildRegistrationPayload(String token) {
        JSONObject submitObject = new JSONObject();
        try {
            submitObject.put(appSettings.isManagementApp() ? "device_name" : "agent_detected_name", connectPrefs.getDeviceName());

            JSONArray macsArray = new JSONArray();
            String mac = BDUtils.getMacAddress(context);
            // A fixed locale makes the upper-casing the same whatever the device language is.
            if (!TextUtils.isEmpty(mac))
                macsArray.put(mac.toUpperCase(Locale.ENGLISH));
            if (macsArray.length() > 0)
                submitObject.put("macs", macsArray);

            JSONArray imeisArray = new JSONArray();
            String imei = BDUtils.getImei(context);
            if (!TextUtils.isEmpty(imei))
                imeisArray.put(imei);
            if (imeisArray.length() > 0)
                submitObject.put("imeis", imeisArray);

            String androidId = BDUtils.getAndroidId(context);
            if (!TextUtils.isEmpty(androidId))
                submitObject.putOpt("androidid", androidId);

            submitObject.putOpt("device_type", BDUtils.getDeviceType(context));
            submitObject.putOpt("device_os", "android");

            if (!appSettings.isManagementApp()) {
                submitObject.putOpt("os_version", Build.VERSION.RELEASE);

                if (connectPrefs.hasReferralToken())
                    submitObject.putOpt("bootstrap_token", connectPrefs.getReferralToken());
                else
                    submitObject.putOpt("bootstrap_token", token);
            }
            // The first supported ABI is the device's preferred one.
            submitObject.putOpt("device_os_arch", Build.SUPPORTED_ABIS[0]);
        } catch (JSONException ex) {
            // ignore exception
        }

        // Management payloads are nested under "device"; if wrapping fails, the unwrapped object
        // is returned instead.
        if (appSettings.isManagementApp()) {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.putOpt("device", submitObject);
                return object;
            } catch (JSONException ex) {
                // ignore exception
            }
        }

        return submitObject;
    }

    /**
     * Returns one of three kinds of result for GoogleTokenTask to dispatch: the raw token as a
     * String when forceCreate is set, an Integer login code, or the caught Google exception
     * object. An empty token gives -4000.
     */
    private Object fetchGoogleToken(Account account, boolean forceCreate) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("suppressProgressScreen", true);
            String token = GoogleAuthUtil.getToken(context, account, "oauth2:profile email", bundle);
            if (!TextUtils.isEmpty(token)) {
                Object result;
                if (forceCreate)
                    result = token;
                else
                    result = externalLogin(token, "google");
                return result;
            }
            return -4000;
        } catch (GooglePlayServicesAvailabilityException playEx) {
            return playEx;
        } catch (UserRecoverableAuthException userEx) {
            return userEx;
        } catch (GoogleAuthException authEx) {
            return authEx;
        } catch (IOException transientEx) {
            // A "NetworkError" IOException returns -102 without retrying. Other IOExceptions retry
            // recursively: starting from 0, five retries follow the first attempt, six calls in
            // all, and the sixth failure resets the counter and returns -4003.
            if (transientEx.getMessage() != null && transientEx.getMessage().equals("NetworkError")) {
                return -102;
            }
            if (retryCount < 5) {
                retryCount++;
                return fetchGoogleToken(account, forceCreate);
            } else {
                retryCount = 0;
                return -4003;
            }
        }
    }

    /**
     * Callbacks for the Google flow: onResult gets login codes, onPlayServicesError a connection
     * status code, onRecoveryIntent an Intent from a recoverable auth error, and onTokenReceived
     * the raw token when forceCreate is set.
     */
    public interface LoginListener {
        void onResult(int i);

        void onPlayServicesError(int i);

        void onRecoveryIntent(Intent i);

        void onTokenReceived(String accessToken, String extSrc);
    }

    public interface LoginResultListener {
        void onLoginResult(int value);
    }

    public interface LogoutListener {
        void onLogoutResult(int value);
    }

    /**
     * Partner-token login with no redirect URL and no verifier.
     */
    public void loginWithToken(String userToken, LoginResultListener loginHandler) {
        loginWithPartnerToken(userToken, null, null, loginHandler);
    }

    /**
     * Each call starts a new LoginTask; the result reaches loginHandler in onPostExecute.
     */
    public void loginWithPartnerToken(String token, String redirectUrl, String verifier, LoginResultListener loginHandler) {
        new LoginTask(token, false, redirectUrl, verifier, loginHandler).execute();
    }

    /**
     * The bootstrap flag makes LoginTask call retrieveBootstrap instead of connectLogin.
     */
    public void loginWithBootstrapToken(String bootstrapToken, LoginResultListener loginHandler) {
        new LoginTask(bootstrapToken, true, null, null, loginHandler).execute();
    }

    /**
     * Runs the Facebook external login on a lazily created single-thread executor that is reused
     * by later calls. The listener is held weakly, so a collected listener loses the result, and
     * delivery happens on the main looper.
     */
    public void loginWithFacebook(final String token, LoginResultListener loginListener) {
        if (executor == null)
            executor = new SingleThreadExecutor();
        final WeakReference<LoginResultListener> listenerRef = new WeakReference<LoginResultListener>(loginListener);
        executor.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                return externalLogin(token, "facebook");
            }
        }).setCallback(new ResultCallback<Integer>() {
            @Override
            public void deliver(Integer res, int taskErrorCode) {
                LoginResultListener listener = listenerRef.get();
                if (listener != null) {
                    // A non-zero task error code means the callable itself failed, reported as
                    // -4006; otherwise the login code passes through.
                    listener.onLoginResult(taskErrorCode == 0 ? res : -4006);
                } else {
                    BDUtils.logInfo(TAG, "Login listener gone after Facebook login. The result is lost.");
                }
            }
        }, Looper.getMainLooper());
    }

    /**
     * An empty email reports -4007 at once on the calling thread without starting a task;
     * otherwise the token fetch runs for a Google account type.
     */
    public void loginWithGoogle(String email, LoginListener loginListener, boolean forceCreate) {
        if (TextUtils.isEmpty(email)) {
            if (loginListener != null)
                loginListener.onResult(-4007);
            return;
        }
        Account account = new Account(email, "com.google");
        new GoogleTokenTask(account, loginListener, forceCreate).execute();
    }

    /**
     * Runs the logout sequence in LogoutTask and reports its code to logoutHandler.
     */
    public void logout(LogoutListener logoutHandler) {
        new LogoutTask(logoutHandler).execute();
    }

    /**
     * Loads the account's profiles and stores the picture URL of the owner profile. It returns 200
     * on success and -166 when the list is missing, has no owner, or no response arrives.
     */
    public int loadProfiles() {
        JSONObject credentials = ConnectLoginHelper.getDeviceCredentials(appId);
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        if (sessionToken != null)
            commWrapper.overrideServer(sessionToken);
        CloudResponse response = commWrapper.sendJsonRpc("connect/user_info", "profiles_list", null, credentials);
        if (response != null) {
            int httpCode = response.getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResult = response.getResultObject();
                if (jsonResult != null) {
                    JSONArray jsonProfiles = jsonResult.optJSONArray("profiles");
                    if (jsonProfiles == null)
                        return -166;
                    Gson gson = new Gson();
                    // Gson maps the JSON array text straight onto UserProfile objects.
                    UserProfile[] profiles = gson.fromJson(jsonProfiles.toString(), UserProfile[].class);
                    UserProfile selectedProfile = selectActiveProfile(profiles);
                    if (selectedProfile == null)
                        return -166;
                    connectPrefs.setProfileImageUrl(selectedProfile.getProfilePictureUrl());
                    BDUtils.logInfo("UserProfile", selectedProfile.toString());
                    return 200;
                } else
                    return response.getErrorCode();
            } else
                return httpCode;
        }

        return -166;
    }

    /**
     * Fetches account details and overwrites each stored field, so keys missing from the reply
     * clear or blank the stored values. It returns 200, the server's HTTP or error code, or -161
     * on no response.
     */
    public int fetchUserInfo() {
        JSONObject credentials = ConnectLoginHelper.getDeviceCredentials(appId);
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        if (sessionToken != null)
            commWrapper.overrideServer(sessionToken);
        CloudResponse response = commWrapper.sendJsonRpc("connect/user_info", "getInfo", null, credentials);
        if (response != null) {
            int httpCode = response.getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResult = response.getResultObject();
                if (jsonResult != null) {
                    String fingerprint = jsonResult.optString("fingerprint", null);
                    connectPrefs.setUserFingerprint(fingerprint);

                    String email = jsonResult.optString("email");
                    connectPrefs.setUserMail(email);

                    // For example, firstname "Ana" and lastname "Lee" store "Ana Lee"; an empty
                    // firstname stores that empty value, whatever lastname holds.
                    String firstName = jsonResult.optString("firstname");
                    String lastName = jsonResult.optString("lastname");
                    String fullName = null;
                    if (!TextUtils.isEmpty(firstName))
                        fullName = firstName + " " + lastName;
                    else
                        fullName = firstName;
                    connectPrefs.setUserName(fullName);

                    String type = jsonResult.optString("type", null);
                    connectPrefs.setAccountType(type);

                    // A missing organization_level stores 0.
                    int organizationLevel = jsonResult.optInt("organization_level");
                    connectPrefs.setOrganizationLevel(organizationLevel);

                    String organizationName = jsonResult.optString("organization_name", null);
                    connectPrefs.setOrganizationName(organizationName);

                    // The profile result is ignored, so a profile failure never fails user info.
                    loadProfiles();

                    // Traits are kept as raw JSON text, or cleared when absent.
                    JSONArray jsonTraits = jsonResult.optJSONArray("traits");
                    if (jsonTraits != null) {
                        connectPrefs.setUserTraits(jsonTraits.toString());
                    } else {
                        connectPrefs.setUserTraits(null);
                    }

                    // Newsletter and contact fields are applied last and only touch keys present
                    // in the reply.
                    applyNewsletter(jsonResult);

                    applyCommercialContact(jsonResult);

                    return 200;
                } else
                    return response.getErrorCode();
            } else
                return httpCode;
        }
        return -161;
    }

    /**
     * Picks the first profile flagged as owner; an empty array or one without an owner gives null.
     */
    private UserProfile selectActiveProfile(UserProfile[] profiles) {
        for (UserProfile p: profiles) {
            if (p.getOwner())
                return p;
        }
        return null;
    }

    private int loginWithPassword(String username, String password) {
        authFailed = false;
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        commWrapper.overrideServer(context.getString(R.string.server_url));

        JSONObject params = new JSONObject();
        try {
            params.put("user", username);
            params.put("pass", password);
            params.put("partner_id", partnerId);
            params.put("redirect_url", "native://" + appId);
        } catch (JSONException ex) {
            return -163;
        }

        CloudResponse response = commWrapper.sendRequest("user/login", params);
        if (response != null) {
            int httpCode = response.getStatusCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResult = response.getJsonObject();
                if (jsonResult != null) {
                    // Lower-casing with a fixed locale makes "OK" and "ok" compare equal.
                    String status = jsonResult.optString("status").toLowerCase(Locale.ENGLISH);
                    if (status.equals("ok")) {
                        String token = jsonResult.optString("user_token");
                        if (token.length() > 0) {
                            return connectWithToken(token);
                        }
                    } else if (status.equals("error")) {
                        String errorType = jsonResult.optString("type");
                        int errorCode = jsonResult.optInt("code");
                        // AuthorizationError gives 2000 when authFailed is set and 3000 otherwise;
                        // InvalidParametersError gives -401; any other type passes the server code
                        // through, or -4006 when that code is 0.
                        switch (errorType) {
                            case "AuthorizationError":
                                return authFailed ? 2000 : 3000;
                            case "InvalidParametersError":
                                return -401;
                            default:
                                return errorCode == 0 ? -4006 : errorCode;
                        }
                    }
                }
            } else
                return httpCode;
        }
        return -157;
    }

    /**
     * Trades a Facebook or Google token for a user token, then connects with it. Any status other
     * than ok or error, or ok without a token, returns the HTTP status; no response returns -154.
     */
    private int externalLogin(String token, String extSrc) {
        CloudCommWrapper commWrapper = new CloudCommWrapper();
        commWrapper.overrideServer(context.getString(R.string.server_url));

        JSONObject params = new JSONObject();
        try {
            params.put("ext_src", extSrc);
            params.put("token", token);
            params.put("partner_id", partnerId);
            params.put("redirect_url", "native://" + appId);
        } catch (JSONException ex) {
            // ignore exception
        }
        CloudResponse response = commWrapper.sendRequest("user/external_login", params);
        if (response != null) {
            int httpCode = response.getStatusCode();
            // The error body is read first so error details sent with a non-200 status are still
            // mapped below.
            JSONObject jsonResult = response.getErrorJson();
            if (jsonResult == null)
                jsonResult = response.getJsonObject();

            if (jsonResult != null) {
                String status = jsonResult.optString("status");
                if (status.equalsIgnoreCase("ok")) {
                    token = jsonResult.optString("user_token");
                    if (token.length() > 0) {
                        return connectWithToken(token);
                    }
                } else if (status.equalsIgnoreCase("error")) {
                    // Known error types map to fixed codes. Otherwise: code 0 with no type gives
                    // the HTTP status, code 0 with a type gives 4010, and a non-zero code is
                    // returned as is.
                    int errorCode = jsonResult.optInt("code");
                    String errorType = jsonResult.optString("type");
                    if (errorType.equalsIgnoreCase("InvalidParametersError")) {
                        return -4001;
                    }
                    if (errorType.equalsIgnoreCase("token_problem")) {
                        return -4002;
                    }
                    if (errorType.equalsIgnoreCase("SocialNetworkEmailError")) {
                        return -4008;
                    }
                    if (errorType.equalsIgnoreCase("ExternalAuthorizationError")) {
                        return -4009;
                    }
                    // no error details: fall back to the HTTP status
                    if (errorCode == 0 && TextUtils.isEmpty(errorType)) {
                        return httpCode;
                    }
                    // unknown error type
                    if (errorCode == 0 && !TextUtils.isEmpty(errorType)) {
                        return 4010;
                    }
                    // error code from the response
                    return errorCode;
                }
            }
            return httpCode;
        }
        return -154;
    }

    /**
     * Refetches user info on a plain background thread when a session exists but the stored email
     * is empty or the token is missing; the result is ignored.
     */
    void refreshUserInfoAsync() {
        boolean loggedIn = LoginSession.isLoggedIn();
        String email = connectPrefs.getUserMail();
        if (loggedIn && (TextUtils.isEmpty(email) || connectPrefs.getUserToken() == null)) {
            // Fetch user info async
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchUserInfo();
                }
            }).start();
        }
    }

    /**
     * Runs fetchGoogleToken off the main thread and routes its mixed result to the weakly held
     * listener, doing nothing if the listener is gone.
     */
    class GoogleTokenTask extends AsyncTask<Void, Void, Object> {
        private Account account;
        private WeakReference<LoginListener> listenerRef;
        private boolean forceCreate;

        GoogleTokenTask(Account account, LoginListener listener, boolean forceCreate) {
            this.account = account;
            this.listenerRef = new WeakReference<>(listener);
            this.forceCreate = forceCreate;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            return fetchGoogleToken(account, forceCreate);
        }

        @Override
        protected void onPostExecute(Object object) {
            LoginListener l = listenerRef.get();
            if (l == null)
                return;

            // The Play Services availability error is a subclass of the recoverable auth error,
            // which is a subclass of GoogleAuthException, so these checks must run from most to
            // least specific.
            if (object instanceof GooglePlayServicesAvailabilityException) {
                int code = ((GooglePlayServicesAvailabilityException) object).getConnectionStatusCode();
                l.onPlayServicesError(code);
            } else if (object instanceof UserRecoverableAuthException) {
                Intent intent = ((UserRecoverableAuthException) object).getIntent();
                l.onRecoveryIntent(intent);
            } else if (object instanceof GoogleAuthException) {
                l.onResult(-4007);
            } else if (object instanceof Integer) {
                Integer rc = (Integer) object;
                l.onResult(rc);
                // On 200 the account email is saved; any other code clears the session. A String
                // result, from forceCreate, changes no state.
                if (rc == 200) {
                    if (account != null)
                        connectPrefs.setUserMail(account.name);
                } else
                    LoginSession.clear();
            } else if (object instanceof String) {
                l.onTokenReceived((String) object, "google");
            }
        }
    }

    /**
     * Chooses the login path in a fixed order: bootstrap first, then a non-empty token, then
     * username and password.
     */
    class LoginTask extends AsyncTask<Void, Void, Integer> {
        private LoginResultListener callback;
        private String token;
        private String redirectUrl;
        private String verifier;
        private String username, password;
        private boolean bootstrap;

        LoginTask(String token, boolean bootstrap, String redirectUrl, String verifier, LoginResultListener callback) {
            this.username = this.password = null;
            this.bootstrap = bootstrap;
            this.token = token;
            this.redirectUrl = redirectUrl;
            this.verifier = verifier;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (bootstrap)
                return retrieveBootstrap(token);

            if (!TextUtils.isEmpty(token))
                return connectLogin(token, redirectUrl, verifier);

            return loginWithPassword(username, password);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (callback != null)
                callback.onLoginResult(integer);
            // Success only saves the username; the Login event itself was already posted by
            // finishLogin. Any other code clears the session.
            if (integer == 200) {
                if (!TextUtils.isEmpty(username))
                    connectPrefs.setUserMail(username);
                BDUtils.logDebug("EVENTBUS", "ConnectLoginManager posted a Login event");
            } else
                LoginSession.clear();
        }
    }

    /**
     * Runs the logout chain off the main thread and reports the final code to the callback.
     */
    class LogoutTask extends AsyncTask<Void, Void, Integer> {
        private LogoutListener callback;

        LogoutTask(LogoutListener callback) {
            this.callback = callback;
        }

        /**
         * Removes this device from every subscribed product. The same envelope is reused, with
         * app_id overwritten on each loop, and empty ids are skipped. Replies are only logged, so
         * failures don't stop logout.
         */
        private void removeFromSubscriptions() {
            JSONObject credentials = ConnectLoginHelper.getDeviceCredentials(appId);
            if (credentials == null)
                return;
            Set<String> products = SubscriptionManager.getInstance().getAppIds();
            CloudCommWrapper commWrapper = new CloudCommWrapper();
            if (sessionToken != null)
                commWrapper.overrideServer(sessionToken);
            JSONObject envelope = new JSONObject();
            JSONObject connectDestObj = new JSONObject();
            try {
                envelope.put("device_id", credentials.get("device_id"));
            } catch (JSONException ex) {
                return;
            }
            for (String product: products) {
                if (TextUtils.isEmpty(product))
                    continue;
                try {
                    envelope.put("app_id", product);
                    connectDestObj.put("connect_destination", envelope);
                } catch (JSONException ex) {
                    continue;
                }
                CloudResponse response = commWrapper.sendJsonRpc("connect/subscription", "remove_device", connectDestObj, credentials);
                if (response != null) {
                    int httpCode = response.getStatusCode();
                    if (httpCode == HttpURLConnection.HTTP_OK) {
                        JSONObject result = response.getResultObject();
                        if (result != null && result.optInt("status", Integer.MIN_VALUE) == 0) {
                            BDUtils.logInfo(TAG, "Device removed from subscriptions");
                        }
                    }
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Management apps only log out remotely. Agent apps first report the app as disabled;
            // a non-200 there aborts the logout and returns that code.
            if (appSettings.isManagementApp())
                return logoutRemote();

            int err = reportAppState(false);
            if (err == 200) {
                removeFromSubscriptions();
                notifyPushRegistration();
                // Once the disabled state is reported, a failed remote logout still posts Logout
                // locally and reports 200, so local state is cleared either way.
                int rc = logoutRemote();
                if (rc != 200) {
                    EventBus.getDefault().post(new Events.Logout());
                    BDUtils.logDebug("EVENTBUS", "ConnectLoginManager posted a Logout event");
                    return 200;
                }
                return rc;
            }
            return err;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (callback != null)
                callback.onLogoutResult(result);
        }
    }

    /**
     * Sends the device-info event to the app when a device id is stored, then has FcmManager
     * process its pending work whether or not the event was sent.
     */
    void notifyPushRegistration() {
        EventsManager events = new EventsManager(context);
        JSONObject eParams = buildDeviceInfo();
        if (eParams != null)
            events.sendEventToApp(pushToken, appId, eParams, null);
        FcmManager.getInstance().processPending();
    }

    /**
     * Treats rejected credentials like a logout: clears the session and app settings, stops the
     * push receiver and cancels the ping.
     */
    @Subscribe
    public void onInvalidCredentials(Events.InvalidCredentials event) {
        BDUtils.logDebug("EVENTBUS", "ConnectLoginManager received Invalid Credentials event");
        LoginSession.clear();
        app.settings.ConnectPrefs.getInstance().clear();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(accountReceiver);
        PingScheduler.cancelPing(context);
    }

    /**
     * On login, refreshes user info if needed, registers the push receiver for bdpush data
     * addressed to agentName (partner "p" gives authority "p.agent") and schedules the ping.
     */
    @Subscribe
    public void onLogin(Events.Login loginEvent) {
        BDUtils.logDebug("EVENTBUS", "ConnectLoginManager received Login event");
        refreshUserInfoAsync();
        IntentFilter accountFilter = new IntentFilter("com.lantavia.fcm.intent.RECEIVE");
        accountFilter.addDataScheme("bdpush");
        accountFilter.addDataAuthority(agentName, null);
        LocalBroadcastManager.getInstance(context).registerReceiver(accountReceiver, accountFilter);
        PingScheduler.schedulePing(context, appId);
    }

    /**
     * Clears local login state on any Logout event, whether a remote logout succeeded or
     * LogoutTask posted it after a remote failure.
     */
    @Subscribe
    public void onLogout(Events.Logout logoutEvent) {
        LoginSession.clear();
        app.settings.ConnectPrefs.getInstance().clear();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(accountReceiver);
        PingScheduler.cancelPing(context);
    }
}
