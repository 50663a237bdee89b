/*
 * Keeps the connect account state in the private "bd.connect" shared-preferences file, and mirrors
 * the user token and device id into a separate ConnectSourceSettings store. init creates the
 * single instance and runs a one-time migration between the two storages; until then getInstance
 * returns null. Login state and the device id are read from the store, while profile, contract and
 * newsletter fields live only in preferences. Writes use apply, so they are asynchronous, and most
 * setters remove their key when given null.
 */
package com.bd.android.connect.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bd.android.connect.ConnectSource;
import com.bd.android.shared.BDUtils;
import com.bd.android.shared.SharedUtils;

import java.util.Locale;

import time.Clock;
import app.connect.serializer.ConnectSourceSettings;

class ConnectLoginSettings {
    private static final String PREF_USER_TOKEN = "user.token";
    private static final String PREF_DEVICE_ID = "user.device.id";
    private static final String PREF_PROFILE_IMAGE_URL = "PREF_PROFILE_IMAGE_URL";
    private static final String PREF_PROVIDER_ID = "PREF_PROVIDER_ID";
    private static final String PREF_ORGANIZATION_NAME = "PREF_ORGANIZATION_NAME";
    private static final String PREF_ORGANIZATION_LEVEL = "PREF_ORGANIZATION_LEVEL";
    private static final String PREF_COMMERCIAL_CONTRACT_EMAIL = "PREF_COMMERCIAL_CONTRACT_EMAIL";
    private static final String PREF_COMMERCIAL_CONTRACT_PHONE = "PREF_COMMERCIAL_CONTRACT_PHONE";
    private static final String PREF_COMMERCIAL_CONTRACT_WEBSITE = "PREF_COMMERCIAL_CONTRACT_WEBSITE";
    private static final String PREF_CUSTOMER_CONTACT_WEBSITE = "PREF_CUSTOMER_CONTACT_WEBSITE";
    private static final String PREF_USER_FINGERPRINT = "PREF_USER_FINGERPRINT";
    private static final String PREF_CONNECT_USER_MAIL = "PREF_CONNECT_USER_MAIL";
    private static final String PREF_CONNECT_USER_NAME = "PREF_CONNECT_USER_NAME";
    private static final String PREF_CONNECT_DEVICE_NAME = "PREF_CONNECT_DEVICE_NAME";
    private static final String PREF_CONNECT_EXT_ID_2 = "PREF_CONNECT_EXT_ID_2";
    private static final String PREF_CONNECT_ACCOUNT_TYPE = "PREF_CONNECT_ACCOUNT_TYPE";
    private static final String PREF_USER_STATUS = "PREF_USER_STATUS";
    private static final String PREF_USER_TRAITS = "PREF_USER_TRAITS";
    private static final String PREF_USER_GROUPS = "PREF_USER_GROUPS";
    private static final String PREF_REFERRAL_TOKEN = "PREF_REFERRAL_TOKEN";
    private static final String PREF_CURRENT_CONTEXT_ID = "PREF_CURRENT_CONTEXT_ID";
    private static final String PREF_NEW_CONTEXT_TEMP_USER_TOKEN = "PREF_NEW_CONTEXT_TEMP_USER_TOKEN";
    private static final String PREF_LAST_GET_ACCOUNT_INFO_TIMESTAMP = "PREF_LAST_GET_ACCOUNT_INFO_TIMESTAMP";

    private static final String PREF_NEWSLETTER_NEWS_ENABLED = "PREF_NEWSLETTER_NEWS_ENABLED";
    private static final String PREF_NEWSLETTER_OFFERS_ENABLED = "PREF_NEWSLETTER_OFFERS_ENABLED";
    private static final String PREF_NEWSLETTER_THREATS_INSIGHTS_ENABLED = "PREF_NEWSLETTER_THREATS_INSIGHTS_ENABLED";

    /**
     * Assigned only by init and stays null until then; callers such as ConnectAccountUtils and
     * PdiUtils check for that.
     */
    private static ConnectLoginSettings instance = null;

    private SharedPreferences prefs;
    private Context context;

    /**
     * Key-store copy of the user token and device id, read by getStoredSourceId and getDeviceId
     * ahead of preferences.
     */
    private ConnectSourceSettings store = null;

    synchronized static ConnectLoginSettings getInstance() {
        return instance;
    }

    private ConnectLoginSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("bd.connect", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call builds the instance. The store has to be assigned before
     * migrateSettings, because the migration reaches it through instance.
     */
    static void init(Context context) {
        if (instance == null) {
            instance = new ConnectLoginSettings(context);
            instance.store = new ConnectSourceSettings(context);
            migrateSettings(context);
        }
    }

    /**
     * At most one branch runs, checked in order. For the given previous version code and package
     * name, with both values present in preferences, they are copied into the store. For that same
     * version and package otherwise, the ids are taken from the older connect source. For any
     * version, preferences holding both values while the store holds neither also trigger a copy.
     * In every other case nothing changes.
     */
    static void migrateSettings(Context ctx) {
        String prefsName = "bd.connect";
        int previousAppVersion = SharedUtils.getPreviousAppVersionCode(ctx);
        // The presence flags are taken before any branch writes, so each condition sees the state
        // as it was at startup.
        boolean userTokenExistsInPreferences = getInstance().hasUserToken();
        boolean deviceIdExistsInPreferences = getInstance().hasDeviceId();
        boolean isVPN = ctx.getPackageName().equals("com.lantavia.vpn");
        boolean userTokenExistsInKeyStore = instance.store.containsUserToken();
        boolean deviceIdExistsInKeyStore = instance.store.containsDeviceId();
        // Copy credentials from shared preferences.
        if (previousAppVersion == 216139 && userTokenExistsInPreferences && deviceIdExistsInPreferences && isVPN) {
            instance.store.setDeviceId(getInstance().getPrefDeviceId());
            instance.store.setUserToken(getInstance().getUserToken());
        } else if (previousAppVersion == 216139 && isVPN) {
            ConnectSource c = instance.store.getOldConnectSource();
            String deviceId = c.getDeviceId();
            String userToken = c.getUserToken();
            instance.store.setDeviceId(deviceId);
            instance.store.setUserToken(userToken);
            SharedPreferences settings = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREF_DEVICE_ID, deviceId).apply();
            editor.putString(PREF_USER_TOKEN, userToken).apply();
            instance.store.clearOldConnectSource();
        } else if (userTokenExistsInPreferences && deviceIdExistsInPreferences && !userTokenExistsInKeyStore && !deviceIdExistsInKeyStore) {
            // The key exists here, so getPrefDeviceId returns the stored preference and skips its
            // connectApp branch.
            String deviceID = getInstance().getPrefDeviceId();
            String userToken = getInstance().getUserToken();
            instance.store.setDeviceId(deviceID);
            instance.store.setUserToken(userToken);
        }
    }

    /**
     * A null value removes the key, so later reads return their default. Several setters below
     * follow the same rule.
     */
    void setUserTraits(String userTraits) {
        if (userTraits == null) {
            prefs.edit().remove(PREF_USER_TRAITS).apply();
        } else {
            prefs.edit().putString(PREF_USER_TRAITS, userTraits).apply();
        }
    }

    /**
     * The token goes to both storages. With null the store entry is cleared, and putString with a
     * null value removes the preference key, as SharedPreferences defines.
     */
    void setUserToken(String userToken) {
        if (userToken == null) {
            instance.store.clearUserToken();
        } else {
            instance.store.setUserToken(userToken);
        }
        prefs.edit().putString(PREF_USER_TOKEN, userToken).apply();
    }

    String getUserToken() {
        return prefs.getString(PREF_USER_TOKEN, null);
    }

    /**
     * Missing and empty tokens both read as null, so isLoggedIn and PdiUtils treat an empty token
     * as no token.
     */
    String getStoredSourceId() {
        String token = instance.store.getUserToken();
        if (token == null) {
            return null;
        }
        if (token.isEmpty()) {
            return null;
        }
        return token;
    }

    boolean hasUserToken() {
        return prefs.contains(PREF_USER_TOKEN);
    }

    public String getProfileImageUrl() {
        return prefs.getString(PREF_PROFILE_IMAGE_URL, null);
    }

    public void setProfileImageUrl(String profileImageUrlGravatar) {
        if (profileImageUrlGravatar == null) {
            prefs.edit().remove(PREF_PROFILE_IMAGE_URL).apply();
        } else {
            prefs.edit().putString(PREF_PROFILE_IMAGE_URL, profileImageUrlGravatar).apply();
        }
    }

    String getProviderId() {
        return prefs.getString(PREF_PROVIDER_ID, null);
    }

    void setProviderId(String providerId) {
        prefs.edit().putString(PREF_PROVIDER_ID, providerId).apply();
    }

    /**
     * A device id already in the store wins. Otherwise the derived id, upper-cased in the English
     * locale, is saved to the store and returned: "ab12cd" is stored and returned as "AB12CD". The
     * derived id is computed on every call, even when the store already has one.
     */
    String getDeviceId() {
        String deviceIDFromUtils = BDUtils.getDeviceId(context, false).toUpperCase(Locale.ENGLISH);
        if (instance.store.containsDeviceId()) {
            return instance.store.getDeviceId();
        }

        instance.store.setDeviceId(deviceIDFromUtils);
        // A logged-in device whose store had no device id registers again through connectApp with
        // the id just saved.
        if (getStoredSourceId() != null) {
            ConnectLoginManager.requireInstance().connectApp(false, null);
        }

        return deviceIDFromUtils;
    }

    void setDeviceId(String deviceId) {
        if (deviceId == null) {
            instance.store.clearDeviceId();
            prefs.edit().remove(PREF_DEVICE_ID).apply();
        } else {
            instance.store.setDeviceId(deviceId);
            prefs.edit().putString(PREF_DEVICE_ID, deviceId).apply();
        }
    }

    boolean hasDeviceId() {
        return prefs.contains(PREF_DEVICE_ID);
    }

    /**
     * Reads only preferences. A missing key is filled with the derived upper-cased id and
     * connectApp is called without checking login state. The migration calls this only when the
     * key exists, so init never reaches that branch.
     */
    String getPrefDeviceId() {
        String deviceIDFromUtils = BDUtils.getDeviceId(context, false).toUpperCase(Locale.ENGLISH);
        if (!prefs.contains(PREF_DEVICE_ID)) {
            prefs.edit().putString(PREF_DEVICE_ID, deviceIDFromUtils).apply();

            ConnectLoginManager.requireInstance().connectApp(false, null);

            return deviceIDFromUtils;
        }

        return prefs.getString(PREF_DEVICE_ID, deviceIDFromUtils);
    }

    void setOrganizationName(String contractName) {
        prefs.edit().putString(PREF_ORGANIZATION_NAME, contractName).apply();
    }

    String getOrganizationName() {
        return prefs.getString(PREF_ORGANIZATION_NAME, null);
    }

    void setOrganizationLevel(int level) {
        prefs.edit().putInt(PREF_ORGANIZATION_LEVEL, level).apply();
    }

    void setNewsletterNewsEnabled(boolean receiveNewsletterNewsEnabled) {
        prefs.edit().putBoolean(PREF_NEWSLETTER_NEWS_ENABLED, receiveNewsletterNewsEnabled).apply();
    }

    void setNewsletterOffersEnabled(boolean receiveNewsletterOffersEnabled) {
        prefs.edit().putBoolean(PREF_NEWSLETTER_OFFERS_ENABLED, receiveNewsletterOffersEnabled).apply();
    }

    void setNewsletterThreatsInsightsEnabled(boolean receiveNewsletterThreatsAndInsightsEnabled) {
        prefs.edit().putBoolean(PREF_NEWSLETTER_THREATS_INSIGHTS_ENABLED, receiveNewsletterThreatsAndInsightsEnabled).apply();
    }

    void setCommercialContractEmail(String commercialContractSupportEmail) {
        prefs.edit().putString(PREF_COMMERCIAL_CONTRACT_EMAIL, commercialContractSupportEmail).apply();
    }

    void setCommercialContractPhone(String commercialContractSupportPhone) {
        prefs.edit().putString(PREF_COMMERCIAL_CONTRACT_PHONE, commercialContractSupportPhone).apply();
    }

    void setCommercialContractWebsite(String commercialContractSupportWebsite) {
        prefs.edit().putString(PREF_COMMERCIAL_CONTRACT_WEBSITE, commercialContractSupportWebsite).apply();
    }

    void setCustomerContactWebsite(String customerContactSupportWebsite) {
        prefs.edit().putString(PREF_CUSTOMER_CONTACT_WEBSITE, customerContactSupportWebsite).apply();
    }

    String getUserFingerprint() {
        return prefs.getString(PREF_USER_FINGERPRINT, null);
    }

    void setUserFingerprint(String fingerprint) {
        if (fingerprint == null) {
            prefs.edit().remove(PREF_USER_FINGERPRINT).apply();
        } else {
            prefs.edit().putString(PREF_USER_FINGERPRINT, fingerprint).apply();
        }
    }

    /**
     * Defaults to the empty string rather than null, unlike the other getters here.
     */
    public String getUserMail() {
        return prefs.getString(PREF_CONNECT_USER_MAIL, "");
    }

    void setUserMail(String userMail) {
        if (userMail == null) {
            prefs.edit().remove(PREF_CONNECT_USER_MAIL).apply();
        } else {
            prefs.edit().putString(PREF_CONNECT_USER_MAIL, userMail).apply();
        }
    }

    String getUserName() {
        return prefs.getString(PREF_CONNECT_USER_NAME, null);
    }

    /**
     * A null or blank name such as "  " removes the key, while a non-blank name is stored
     * untrimmed.
     */
    void setUserName(String userName) {
        if (userName == null || TextUtils.isEmpty(userName.trim())) {
            prefs.edit().remove(PREF_CONNECT_USER_NAME).apply();
        } else {
            prefs.edit().putString(PREF_CONNECT_USER_NAME, userName).apply();
        }
    }

    /**
     * An absent or empty name falls back to Build.MODEL. The result is written back on every call,
     * so the fallback becomes the stored name; the stored copy is trimmed but the returned value
     * is not.
     */
    String getDeviceName() {
        String deviceNamePref = prefs.getString(PREF_CONNECT_DEVICE_NAME, null);

        if (deviceNamePref == null || deviceNamePref.length() == 0) {
            deviceNamePref = Build.MODEL;

        }
        setDeviceName(deviceNamePref);
        return deviceNamePref;

    }

    /**
     * Trimming applies only to the stored value. A null name goes to putString, which removes the
     * key.
     */
    void setDeviceName(String deviceName) {
        if (deviceName != null) {
            deviceName = deviceName.trim();
        }
        prefs.edit().putString(PREF_CONNECT_DEVICE_NAME, deviceName).apply();
    }

    String getExtId() {
        return prefs.getString(PREF_CONNECT_EXT_ID_2, null);
    }

    void setExtId(String extId) {
        prefs.edit().putString(PREF_CONNECT_EXT_ID_2, extId).apply();
    }

    void setAccountType(String accountType) {
        // A blank type removes the key, by the same rule as setUserName.
        if (accountType == null || TextUtils.isEmpty(accountType.trim())) {
            prefs.edit().remove(PREF_CONNECT_ACCOUNT_TYPE).apply();
        } else {
            prefs.edit().putString(PREF_CONNECT_ACCOUNT_TYPE, accountType).apply();
        }
    }

    String getUserStatus() {
        return prefs.getString(PREF_USER_STATUS, null);
    }

    void setUserStatus(String userStatus) {
        prefs.edit().putString(PREF_USER_STATUS, userStatus).apply();
    }

    void setUserGroups(String groups) {
        if (groups == null) {
            prefs.edit().remove(PREF_USER_GROUPS).apply();
        } else {
            prefs.edit().putString(PREF_USER_GROUPS, groups).apply();
        }
    }

    String getUserGroups() {
        return prefs.getString(PREF_USER_GROUPS, null);
    }

    void setReferralToken(String referralToken) {
        prefs.edit().putString(PREF_REFERRAL_TOKEN, referralToken).apply();
    }

    String getReferralToken() {
        return prefs.getString(PREF_REFERRAL_TOKEN, null);
    }

    boolean hasReferralToken() {
        return prefs.contains(PREF_REFERRAL_TOKEN);
    }

    void setContextId(String contextId) {
        if (contextId == null) {
            prefs.edit().remove(PREF_CURRENT_CONTEXT_ID).apply();
        } else {
            prefs.edit().putString(PREF_CURRENT_CONTEXT_ID, contextId).apply();
        }
    }

    void setNewContextTempUserToken(String tempUserToken) {
        if (tempUserToken == null) {
            prefs.edit().remove(PREF_NEW_CONTEXT_TEMP_USER_TOKEN).apply();
        } else {
            prefs.edit().putString(PREF_NEW_CONTEXT_TEMP_USER_TOKEN, tempUserToken).apply();
        }
    }

    String getNewContextTempUserToken() {
        return prefs.getString(PREF_NEW_CONTEXT_TEMP_USER_TOKEN, null);
    }

    void updateAccountInfoTimestamp() {
        // Stores the current time from Clock.now.
        prefs.edit().putLong(PREF_LAST_GET_ACCOUNT_INFO_TIMESTAMP, Clock.now()).apply();
    }

    long getLastAccountInfoTimestamp() {
        // Returns 0 when no account info fetch was ever recorded.
        return prefs.getLong(PREF_LAST_GET_ACCOUNT_INFO_TIMESTAMP, 0);
    }

}
