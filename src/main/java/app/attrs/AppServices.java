package app.attrs;

import android.content.Context;

import com.bd.android.connect.login.PdiUtils;
import com.bd.android.shared.ServiceController;
import com.lantavia.applock.sdk.AppLockManager;
import com.lantavia.applock.sdk.sphoto.PhotoManager;
import com.lantavia.security.AppConfig;
import com.lantavia.security.BDApplication;
import com.lantavia.security.PinLockoutSettings;
import com.lantavia.security.ec.AnalyticsTracker;
import com.lantavia.security.reports.ReportsRepository;

import app.reports.ActivityLogRepository;

/**
 * The app's service locator: each getter hands out the one instance of the class that does that
 * job, created on first use from the application context (and made again for a new application).
 */
public final class AppServices {

    private static Context context;
    private static PinLockoutSettings settings;
    private static ActivityLogRepository activityLogRepository;

    private AppServices() {}

    /** The app's settings store. */
    public static synchronized PinLockoutSettings getSettings() {
        renewFor(BDApplication.appContext);
        if (settings == null) {
            settings = new PinLockoutSettings(context);
        }
        return settings;
    }

    /** The same settings store as getSettings. */
    public static PinLockoutSettings getPinLockoutSettings() {
        return getSettings();
    }

    /** The analytics of the app's screens. */
    public static AnalyticsTracker getAnalyticsTracker() {
        return AnalyticsTracker.getInstance();
    }

    /** The weekly reports (set up by ReportsRepository.setup at the start). */
    public static ReportsRepository getReportsRepository() {
        return ReportsRepository.get();
    }

    /** The activity log of the reports screen. */
    public static synchronized ActivityLogRepository getsActivityLogRepository() {
        renewFor(BDApplication.appContext);
        if (activityLogRepository == null) {
            activityLogRepository = new ActivityLogRepository();
        }
        return activityLogRepository;
    }

    /** The app lock manager of the native App Lock screen (set up on first use, once the licence controller is). */
    public static AppLockManager getAppLockManager() {
        ServiceController licence = ServiceController.getInstance();
        if (licence != null) {
            AppLockManager.initialize(BDApplication.appContext, licence, null, PdiUtils.getPdi(AppConfig.connectAppId),
                    RemoteConfig.getInstance(), BDApplication.errorReporter, ForgotPasswordMessages.getInstance(BDApplication.appContext));
        }
        return AppLockManager.getInstance();
    }

    /** The same app lock manager as getAppLockManager. */
    public static AppLockManager getAppLock() {
        return getAppLockManager();
    }

    /** The intruder photos of app lock and anti-theft (set up with the app lock manager; null without the licence controller). */
    public static PhotoManager getPhotoManager() {
        if (ServiceController.getInstance() != null) {
            getAppLockManager();
        }
        return PhotoManager.getInstance();
    }

    /** Drops the instances made for an earlier application object. */
    private static void renewFor(Context appContext) {
        if (context != appContext) {
            context = appContext;
            settings = null;
            activityLogRepository = null;
        }
    }

    // The subscription layer: the check's stored subscriptions, the app's and the VPN's views of them.

    private static Context subscriptionsContext;
    private static app.subscription3.SubscriptionManager subscriptions;
    private static app.subscription3.VpnSubscriptionManager vpnSubscription;

    /** The subscription check (set up when the SDK starts). */
    public static com.bd.android.connect.subscriptions.SubscriptionManager getSubscriptionManager() {
        return com.bd.android.connect.subscriptions.SubscriptionManager.getInstance();
    }

    /** The same subscription check as getSubscriptionManager. */
    public static com.bd.android.connect.subscriptions.SubscriptionManager getSessionInfo() {
        return getSubscriptionManager();
    }

    /** This app's subscription. */
    public static synchronized app.subscription3.SubscriptionManager getSubscriptions() {
        renewSubscriptionsFor(BDApplication.appContext);
        if (subscriptions == null) {
            subscriptions = new app.subscription3.SubscriptionManager(subscriptionsContext);
        }
        return subscriptions;
    }

    /** The same as getSubscriptions. */
    public static app.subscription3.SubscriptionManager getSubscriptionCoordinator() {
        return getSubscriptions();
    }

    /** The same as getSubscriptions. */
    public static app.subscription3.SubscriptionManager getLicenseInfo() {
        return getSubscriptions();
    }

    /** The VPN's subscription. */
    public static synchronized app.subscription3.VpnSubscriptionManager getVpnSubscription() {
        renewSubscriptionsFor(BDApplication.appContext);
        if (vpnSubscription == null) {
            vpnSubscription = new app.subscription3.VpnSubscriptionManager(subscriptionsContext);
        }
        return vpnSubscription;
    }

    /** The same as getVpnSubscription. */
    public static app.subscription3.VpnSubscriptionManager getSubscriptionSettings() {
        return getVpnSubscription();
    }

    /** The same settings store as getSettings. */
    public static PinLockoutSettings getPreferences() {
        return getSettings();
    }

    /** The same settings store as getSettings. */
    public static PinLockoutSettings getUserSettings() {
        return getSettings();
    }

    /** The same settings store as getSettings. */
    public static PinLockoutSettings getSettingsManager() {
        return getSettings();
    }

    /** The same settings store as getSettings. */
    public static PinLockoutSettings getNotificationSettings() {
        return getSettings();
    }

    /** The same settings store as getSettings. */
    public static PinLockoutSettings getSubscriptionInfo() {
        return getSettings();
    }

    private static void renewSubscriptionsFor(Context appContext) {
        if (subscriptionsContext != appContext) {
            subscriptionsContext = appContext;
            subscriptions = null;
            vpnSubscription = null;
        }
    }

    // cards, share, referral
    private static Context cardsContext;
    private static app.cards3.CardManager cardManager;
    private static DeviceStatus deviceStatus;
    private static app.referral.ReferralRepository referral;

    /** The dashboard's card manager, with its card rules (made on the main thread). */
    public static synchronized app.cards3.CardManager getCardManager() {
        renewCardsFor(BDApplication.appContext);
        if (cardManager == null) {
            cardManager = new app.cards3.CardManager(new app.dashboard2.SharedPreferenceStore(cardsContext));
            cardManager.initCardRules();
        }
        return cardManager;
    }

    /** The card manager's flags, by card id ("CARD_SETTINGS"). */
    public static android.content.SharedPreferences getCardSettings() {
        return BDApplication.appContext.getSharedPreferences("CARD_SETTINGS", Context.MODE_PRIVATE);
    }

    /** The Android user the app runs for. */
    public static UserProfile getUserProfile() {
        return new UserProfile(BDApplication.appContext);
    }

    /** The same user as getUserProfile. */
    public static UserProfile getAccountSettings() {
        return getUserProfile();
    }

    /** The device's protection state as the dashboard reports it. */
    public static synchronized DeviceStatus getDeviceStatus() {
        renewCardsFor(BDApplication.appContext);
        if (deviceStatus == null) {
            deviceStatus = new DeviceStatus();
        }
        return deviceStatus;
    }

    /** The same device state as getDeviceStatus. */
    public static DeviceStatus getStatusProvider() {
        return getDeviceStatus();
    }

    public static PartnerManager getPartnerManager() {
        return new PartnerManager();
    }

    /** The chat protection and scam alert autopilot cards. */
    public static app.cards3.CardModelProvider getCardModelProvider() {
        return new app.cards3.CardModelProvider();
    }

    /** Web protection's unsupported-browser notice. */
    public static BrowserProtection getBrowserProtection() {
        return new BrowserProtection(BDApplication.appContext);
    }

    /** The same analytics as getAnalyticsTracker. */
    public static AnalyticsTracker getECManager() {
        return getAnalyticsTracker();
    }

    /** The referral program's campaigns and links (made on the main thread). */
    public static synchronized app.referral.ReferralRepository getReferral() {
        renewCardsFor(BDApplication.appContext);
        if (referral == null) {
            referral = new app.referral.ReferralRepository(cardsContext);
        }
        return referral;
    }

    /** The same referral program as getReferral. */
    public static app.referral.ReferralRepository getReferralRepository() {
        return getReferral();
    }

    private static void renewCardsFor(Context appContext) {
        if (cardsContext != appContext) {
            cardsContext = appContext;
            cardManager = null;
            deviceStatus = null;
            referral = null;
        }
    }

    /** The same analytics as getAnalyticsTracker (the notification reminder's events). */
    public static AnalyticsTracker getAnalytics() {
        return getAnalyticsTracker();
    }

    // the PIN dialogs, the status report and the screens' instance calls
    private static final AppServices instance = new AppServices();

    /** The app's services as one object, for the calls made on it. */
    public static AppServices getInstance() {
        return instance;
    }

    /** The settings that keep the app PIN's lockout: the same store as getSettings. */
    public static PinLockoutSettings getSecuritySettings() {
        return getSettings();
    }

    /** The biometric lockouts that app lock keeps (setLockout, setPermanentLockout). */
    public static AppLockManager getBiometricSettings() {
        return getAppLockManager();
    }

    /** The licence controller the scanner's licence checks go through (null until it is set up). */
    public static ServiceController getLicenseState() {
        return ServiceController.getInstance();
    }

    /** Scam alert and chat protection as the reports read them. */
    public static security.ScamDetectionProvider getZenlaVexState() {
        return security.ScamDetectionProvider.getInstance();
    }

    /** Whether the app's subscription is a trial, as the subscription check stored it. */
    public boolean isTrial() {
        if (!com.bd.android.connect.subscriptions.SubscriptionManager.isInitialized()) {
            return false;
        }
        return "trial".equals(com.bd.android.connect.subscriptions.SubscriptionManager.getInstance().getType(AppConfig.fullConnectAppId));
    }

    public boolean isModuleLockEnabled() {
        return getSettings().isModuleLockEnabled();
    }

    /** Saves the account privacy accounts as they now stand (after one was changed in place). */
    public void apply() {
        app.accounts.AccountsManager.instance.persistCurrentAccounts();
    }

    public void setLastSyncTime(long time) {
        getSettings().setLastSyncTime(time);
    }

    public void trackEvent(String feature, String subfeature, String action) {
        getAnalyticsTracker().trackEvent(feature, subfeature, action);
    }

    /** A card's event: the same analytics event as trackEvent. */
    public void trackCardEvent(String feature, String cardId, String action) {
        trackEvent(feature, cardId, action);
    }

    /** The same analytics event as trackEvent. */
    public void reportEvent(String feature, String subfeature, String action) {
        trackEvent(feature, subfeature, action);
    }

    /** What the account privacy scans find, for the week's report. */
    public static app.accounts.AccountScanStats getScanService() {
        return app.accounts.AccountScanStats.INSTANCE;
    }

    /** Web protection in browsers was turned on or off from the app's screens. */
    public void setFentaRelEnabled(boolean enabled) {
        fentarel.FentaRelState.getInstance().getStatusLiveData().setValue(enabled);
    }

    // the app lock and anti-theft setup dialogs

    /** The same settings store as getSettings. */
    public static PinLockoutSettings getAppSettings() {
        return getSettings();
    }
}
