/*
 * Holds the scam alert feature's server-controlled settings: the sync period, a sensor bitmask,
 * package sets for social, ad and web-view scanning, and several feature flags. The single
 * instance loads each value from the scam_alert_control_stage preferences, falling back to
 * defaults, and pushes two stored flags into ContactCache. applyServerConfig takes a server JSON
 * response, updates each key that is present in memory, forwards it to the component that uses it,
 * and queues preference writes that are committed together at the end.
 */
package zenlavex.config;

import android.content.SharedPreferences;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.velroro.ZenlaVexChecker;
import com.lantavia.zenlavex.service.ZenlaVexObserverLogic;

import appscan.ScanAppsUpdater;
import app.pelmevo.SocialChatGuard;

import reporting.ErrorReporter;

import rcs.RcsStore;

import app.evrovio.Logger;

import app.contact.ContactCache;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.ConfigProvider;

import accessibility.AccessibilityMonitor;

public class ZenlaVexSettings {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static ZenlaVexSettings instance = null;

    /**
     * Fallbacks used while no package set is stored; getters return copies of whichever set is
     * current.
     */
    public static final Set<String> DEFAULT_SOCIAL_APPS = new HashSet<>(Arrays.asList("com.whatsapp", "com.facebook.orca", "org.telegram.messenger", "com.discord"));
    public static final Set<String> DEFAULT_ADS_APPS = new HashSet<>(Arrays.asList("com.facebook.katana"));
    public static final Set<String> DEFAULT_WEB_VIEW_APPS = new HashSet<>(Arrays.asList("com.facebook.katana"));
    private final Logger log = Logger.getInstance();
    private final String tag = log.getTag(this);
    private final ZenlaVexChecker velroRoManager;
    private final AccessibilityMonitor accessManager;
    private final ContactCache messageScanner;
    private final AppContext context;
    private long controlStagePeriod;
    private int sensorsMask;
    private Set<String> socialAppPackages;
    private Set<String> adsPackages;
    private Set<String> webViewPackages;
    private boolean urlMsgMinhashEnabled;
    private ZenlaVexSettings(AppContext context) {
        this.context = context;
        this.velroRoManager = ZenlaVexChecker.getInstance(context);
        this.accessManager = AccessibilityMonitor.getInstance();
        // Each read falls back to its default while the key is absent, that is, until a value has
        // been stored under it.
        SharedPreferences sp = context.getPreferences("scam_alert_control_stage");
        this.controlStagePeriod = sp.getLong("CONTROL_STAGE_PERIOD", 18000000L);
        // 15 sets the lowest four bits of the mask.
        this.sensorsMask = sp.getInt("ENABLED_SENSORS_MASK", 15);
        this.socialAppPackages = sp.getStringSet("ENABLED_SOCIAL_APPS_PACKAGES", DEFAULT_SOCIAL_APPS);
        this.adsPackages = sp.getStringSet("ENABLED_ADS_PACKAGES", DEFAULT_ADS_APPS);
        this.webViewPackages = sp.getStringSet("ENABLED_WEB_VIEW_BROWSER_PACKAGES", DEFAULT_WEB_VIEW_APPS);
        this.messageScanner = ContactCache.getInstance();
        // Restores the two ContactCache flags from the same keys that applyServerConfig writes for
        // chatSubmit and convMinhash, so the last server choice survives a restart.
        messageScanner.setLoading(sp.getBoolean("ENABLE_WHATSAPP_CONTACTS_CONTROLLER", false));
        messageScanner.setReady(sp.getBoolean("ENABLE_SOCIAL_MEDIA_CONV_MINHASH", true));
        this.urlMsgMinhashEnabled = sp.getBoolean("ENABLE_SOCIAL_MEDIA_URL_MSG_MINHASH", true);
        log.info(tag, "Initiated Scam Alert CS with mask: " + sensorsMask);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static synchronized ZenlaVexSettings getInstance(AppContext context) {
        if (instance == null) {
            instance = new ZenlaVexSettings(context);
        }

        return instance;
    }

    /**
     * Copies a JSON array of names into a new set, collapsing duplicates; an empty array gives an
     * empty set. An element that getString cannot read throws JSONException, which sends
     * applyServerConfig to its catch.
     */
    private HashSet<String> parsePackageSet(JSONArray packages) throws JSONException {
        HashSet<String> webViewSet = new HashSet<>();
        for (int i = 0; i < packages.length(); i++) {
            webViewSet.add(packages.getString(i));
        }
        return webViewSet;
    }

    public long getControlStagePeriod() {
        return controlStagePeriod;
    }

    public Set<String> getAdsPackages() {
        // Returns a copy so callers cannot change the current set; the other package getters do
        // the same.
        return new HashSet<>(adsPackages);
    }

    public int getSensorsMask() {
        return sensorsMask;
    }

    public HashSet<String> getSocialAppPackages() {
        return new HashSet<>(socialAppPackages);
    }

    public Set<String> getWebViewPackages() {
        return new HashSet<>(webViewPackages);
    }

    public boolean isUrlMsgMinhashEnabled() {
        return urlMsgMinhashEnabled;
    }

    /**
     * Every key is optional, and keys are handled in a fixed order. Each key that is present
     * updates memory and its consumer at once, while preference writes wait for editor.apply. A
     * value of the wrong type throws, which skips the remaining keys and the apply: earlier
     * in-memory changes stand, but nothing from this response is persisted.
     */
    public void applyServerConfig(JSONObject json) {
        try {
            final SharedPreferences.Editor editor = context.getPreferences("scam_alert_control_stage").edit();
            if (json.has("csPeriod")) {
                final long compatPeriod = json.getLong("csPeriod");
                this.controlStagePeriod = compatPeriod;
                editor.putLong("CONTROL_STAGE_PERIOD", compatPeriod);
            }
            // The accessibility whitelist and enable flag are stored through AccessibilityMonitor,
            // not through this editor.
            if (json.has("accWl")) {
                final JSONArray accWl = json.getJSONArray("accWl");
                final HashSet<String> compatWhitelist = this.parsePackageSet(accWl);
                this.accessManager.saveWhitelist(context, compatWhitelist);
            }
            if (json.has("enableAcc")) {
                final boolean compatEnabled = json.getBoolean("enableAcc");
                this.accessManager.setEnabled(this.context, compatEnabled);
            }
            if (json.has("socialApps")) {
                final JSONArray socialApps = json.getJSONArray("socialApps");
                final HashSet<String> compatWebApps = this.parsePackageSet(socialApps);
                this.socialAppPackages = compatWebApps;
                editor.putStringSet("ENABLED_SOCIAL_APPS_PACKAGES", compatWebApps);
                // Called after the field is replaced, so this object's getters already return the
                // new set when it is passed in; the ad and web-view updates below follow the same
                // order.
                SocialChatGuard.updateWhitelist(this.context, this);
            }
            if (json.has("adScanApps")) {
                final JSONArray adApps = json.getJSONArray("adScanApps");
                final HashSet<String> adsSetV2 = this.parsePackageSet(adApps);
                this.adsPackages = adsSetV2;
                editor.putStringSet("ENABLED_ADS_PACKAGES", adsSetV2);
                ScanAppsUpdater.updateAdsApps(this.context, this);
            }
            if (json.has("wvScanApps")) {
                final JSONArray webViewApps = json.getJSONArray("wvScanApps");
                final HashSet<String> webViewSet = this.parsePackageSet(webViewApps);
                this.webViewPackages = webViewSet;
                editor.putStringSet("ENABLED_WEB_VIEW_BROWSER_PACKAGES", webViewSet);
                ScanAppsUpdater.updateWebViewApps(this.context, this);
            }
            // Only the key's presence matters; its value is never read.
            if (json.has("wipeUrlWl")) {
                this.velroRoManager.clearWhitelist();
            }
            if (json.has("sensors")) {
                final int sensors = json.getInt("sensors");
                this.sensorsMask = sensors;
                ZenlaVexObserverLogic.getInstance(this.context).applySensorFlags(this.sensorsMask);
                editor.putInt("ENABLED_SENSORS_MASK", this.sensorsMask);
            }
            if (json.has("smsMask")) {
                // has() has already confirmed the key, so 1023 is used only when the value cannot
                // be read as an int, for example "abc".
                final int smsConfigVersion = json.optInt("smsMask", 1023);
                ConfigProvider.getInstance(this.context).setSmsMask(smsConfigVersion);
            }
            // optJSONArray skips an absent or non-array value instead of throwing; these packages
            // go to RcsStore and are not stored in these preferences.
            final JSONArray rcsClientsJson = json.optJSONArray("rcsApps");
            if (rcsClientsJson != null) {
                final HashSet<String> rcsClients = this.parsePackageSet(rcsClientsJson);
                RcsStore.getInstance().updateRcsApps(rcsClients);
            }
            if (json.has("chatSubmit")) {
                final boolean chatControllerEnabled = json.getBoolean("chatSubmit");
                // chatSubmit is stored under the key the constructor reads for setLoading, and
                // convMinhash below uses the key read for setReady.
                editor.putBoolean("ENABLE_WHATSAPP_CONTACTS_CONTROLLER", chatControllerEnabled);
                this.messageScanner.setLoading(chatControllerEnabled);
            }
            if (json.has("convMinhash")) {
                final boolean chatControllerEnabled = json.getBoolean("convMinhash");
                editor.putBoolean("ENABLE_SOCIAL_MEDIA_CONV_MINHASH", chatControllerEnabled);
                this.messageScanner.setReady(chatControllerEnabled);
            }
            if (json.has("urlMsgMinhash")) {
                this.urlMsgMinhashEnabled = json.getBoolean("urlMsgMinhash");
                editor.putBoolean("ENABLE_SOCIAL_MEDIA_URL_MSG_MINHASH", this.urlMsgMinhashEnabled);
            }
            // Commits all queued writes at once; apply writes to disk asynchronously.
            editor.apply();
        } catch (Exception e) {
            // Any failure, JSON or otherwise, is reported here and not rethrown, so the caller
            // gets no signal.
            ErrorReporter.getInstance().report(e);
        }
    }
}
