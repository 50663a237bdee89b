/*
 * Keeps one process-wide record of device, install and account attributes, serialized under the
 * @SerializedName keys as the shared part of analytics payloads. Companion.init computes the
 * device values once and stores the instance. Each getCommonFields call re-reads login and
 * subscription data into that same instance before returning it. The first refresh that finds
 * SubscriptionManager initialized registers one observer that rewrites subscriptionType on each
 * status change. The instance, the observer and defaultStaging are static and shared, so
 * getCommonFields returns null until init or setInstance has run, and setDefaultStaging only
 * affects instances built later.
 */
package app.analytics2;

import android.content.Context;
import android.os.Build;

import com.bd.android.connect.login.LoginManager;
import com.bd.android.connect.login.LoginSession;
import com.bd.android.connect.subscriptions.SubscriptionManager;
import com.bd.android.shared.AndroidUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import app.util.g_2;
import app.util.l_2;

public final class CommonFields {
    /**
     * Read only by the masked constructor when bit 1048576 is set, which init always sets, so it
     * must be configured before init to take effect.
     */
    private static boolean defaultStaging;
    /**
     * Set only through setInstance, which init calls; every refresh and the subscription observer
     * write into this object.
     */
    private static CommonFields instance;
    /**
     * Once non-null, refreshCommonFields skips registration, so repeated refreshes add no further
     * observers.
     */
    private static SubscriptionManager.SubscriptionObserver subscriptionListener;
    public static final Companion Companion = new Companion(null);

	@Expose
	@SerializedName("app_id")
    private String appId;
    @Expose
	@SerializedName("fingerprint")
    private String fingerprint;
    @Expose
	@SerializedName("sensor_id")
    private String sensorId;
    @Expose
	@SerializedName("bundle_id")
    private String bundleId;
    @Expose
	@SerializedName("subscription_type")
    private String subscriptionType;
    @Expose
	@SerializedName("subscription_level")
    private String subscriptionLevel;
    @Expose
	@SerializedName("sensor_name")
    private String sensorName;
    @Expose
	@SerializedName("bd_display_name")
    private String bdDisplayName;
    @Expose
	@SerializedName("install_source")
    private String installSource;
    @Expose
	@SerializedName("bd_locale")
    private String bdLocale;
    @Expose
	@SerializedName("os_version")
    private String osVersion;
    @Expose
	@SerializedName("os_type")
    private String osType;
    @Expose
	@SerializedName("device_manufacturer")
    private String deviceManufacturer;
    @Expose
	@SerializedName("device_type")
    private String deviceType;
    @Expose
	@SerializedName("os_build")
    private String osBuild;
    @Expose
	@SerializedName("device_class")
    private String deviceClass;
    @Expose
	@SerializedName("hw_device_id")
    private String hwDeviceId;
    @Expose
	@SerializedName("cpu_model")
    private String cpuModel;
    @Expose
	@SerializedName("machine_architecture")
    private String machineArchitecture;
    @Expose
	@SerializedName("ram_size")
    private String ramSize;
    @Expose
	@SerializedName("is_staging")
    private boolean isStaging;

	public static final class Companion {
		
		/**
		 * Recomputes subscriptionType from the captured managers and writes it into whichever
		 * instance is current, doing nothing when there is none. It uses the login manager's
		 * current app ID rather than the appId argument.
		 */
		private static final class SubscriptionListener implements SubscriptionManager.SubscriptionObserver {
			final SubscriptionManager subscriptionManager;
			final LoginManager loginManager;

			SubscriptionListener(SubscriptionManager subscriptionManager, LoginManager loginManager) {
				this.subscriptionManager = subscriptionManager;
				this.loginManager = loginManager;
			}

			@Override
			public void onStatusChanged(int status, String appId) {
				l_2.f(appId, "appId");
				CommonFields instance = getInstance();
				if (instance != null) {
					SubscriptionManager subscriptionManager = this.subscriptionManager;
					l_2.e(subscriptionManager, "subscriptionManager");
					String appID = this.loginManager.getAppID();
					l_2.e(appID, "loginManager.appID");
					instance.setSubscriptionType(FieldValuesKt.subscriptionTypeOf(subscriptionManager, appID));
				}
			}
		}

		private Companion() {
		}

		public Companion(g_2 marker) {
			this();
		}

		/**
		 * Returns at once while logged out, so account and subscription values from earlier
		 * refreshes stay in the instance.
		 */
		private final void refreshCommonFields() {
			LoginManager loginManager;
			if (!LoginSession.isLoggedIn()) {
				return;
			}
			loginManager = LoginManager.getInstance();
			CommonFields instance = getInstance();
			if (instance != null) {
				// appId, fingerprint and sensorId are overwritten from LoginManager and
				// LoginSession on every logged-in refresh.
				instance.setAppId(loginManager.getAppID());
				instance.setFingerprint(loginManager.getUserToken());
				instance.setSensorId(LoginSession.getSensorId());
			}
			// Subscription fields are read only once SubscriptionManager is initialized; until
			// then, bundleId, subscriptionType and subscriptionLevel keep their previous values.
			if (SubscriptionManager.isInitialized()) {
				SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
				CommonFields instance2 = getInstance();
				if (instance2 != null) {
					instance2.setBundleId(subscriptionManager.getLicenseEdition(loginManager.getAppID()));
					l_2.e(subscriptionManager, "subscriptionManager");
					String appID = loginManager.getAppID();
					l_2.e(appID, "loginManager.appID");
					instance2.setSubscriptionType(FieldValuesKt.subscriptionTypeOf(subscriptionManager, appID));
					Boolean hasSubscriptionLevel = subscriptionManager.hasSubscriptionLevel(loginManager.getAppID());
					l_2.e(hasSubscriptionLevel, "subscriptionManager.hasS\u2026Level(loginManager.appID)");
					// subscriptionLevel is overwritten only when a level exists, so a stored level
					// survives a refresh that reports none.
					if (hasSubscriptionLevel.booleanValue()) {
						String appID2 = loginManager.getAppID();
						l_2.e(appID2, "loginManager.appID");
						instance2.setSubscriptionLevel(FieldValuesKt.subscriptionLevelOf(subscriptionManager, appID2));
					}
				}
				// Registration happens the first time both login and SubscriptionManager are
				// ready, for the app ID current at that moment.
				if (getSubscriptionListener() == null) {
					setSubscriptionListener(new CommonFields.Companion.SubscriptionListener(subscriptionManager, loginManager));
					subscriptionManager.addObserver(loginManager.getAppID(), getSubscriptionListener());
				}
			}
		}

		/**
		 * Gathers values that stay fixed for the run: the device class, the device ID upper-cased
		 * with Locale.ENGLISH so case mapping does not follow the device locale, the installer
		 * package, and the OS type, which depends on whether the given package is an installed
		 * system app.
		 */
		public final void init(Context context, String sensorName, String displayName) {
			l_2.f(context, "context");
			l_2.f(sensorName, "sensorName");
			String deviceClass = AndroidUtils.getDeviceType(context);
			String hwDeviceId = AndroidUtils.getDeviceIDmd5(context, Boolean.valueOf(false));
			l_2.e(hwDeviceId, "getDeviceIDmd5(context, false)");
			Locale locale = Locale.ENGLISH;
			l_2.e(locale, "ENGLISH");
			String hwDeviceId1 = hwDeviceId.toUpperCase(locale);
			l_2.e(hwDeviceId1, "this as java.lang.String).toUpperCase(locale)");
			String installSource = AndroidUtils.getInstallerPackage(context);
			String osType = FieldValuesKt.osTypeOf(context, "com.google.android.gm.lite");
			l_2.e(deviceClass, "getDeviceType(context)");
			// Mask 1996351 has bits 0–5, 9, 10, 12–14 and 17–20 set. The masked constructor
			// therefore nulls appId through subscriptionLevel, plus cpuModel, machineArchitecture
			// and ramSize. It takes bdLocale from AndroidUtils, osVersion, deviceManufacturer,
			// deviceType and osBuild from Build, and isStaging from defaultStaging. Only
			// sensorName, displayName, installSource, osType, deviceClass and the upper-cased
			// device ID come from the arguments; the nulls passed for masked slots are ignored.
			setInstance(new CommonFields(null, null, null, null, null, null, sensorName, displayName, installSource, null, null, osType, null, null, null, deviceClass, hwDeviceId1, null, null, null, false, 1996351, null));
			// Fills account and subscription fields right away when the user is already logged in;
			// otherwise they stay null until a later getCommonFields.
			refreshCommonFields();
		}

		/**
		 * Affects only CommonFields built afterwards through the masked constructor; the current
		 * instance's isStaging does not change.
		 */
		public final void setDefaultStaging(boolean staging) {
			CommonFields.setDefaultStaging(staging);
		}

		/**
		 * Refreshes before every return, so each caller gets the same instance updated with
		 * current login and subscription values.
		 */
		public final CommonFields getCommonFields() {
			refreshCommonFields();
			return getInstance();
		}

	}

    /**
     * The eight arguments passed to l_2.f here are exactly the fields that hashCode dereferences
     * without a null check; the other strings may be null.
     */
    public CommonFields(String appId, String fingerprint, String sensorId, String bundleId, String subscriptionType, String subscriptionLevel, String sensorName, String bdDisplayName, String installSource, String bdLocale, String osVersion, String osType, String deviceManufacturer, String deviceType, String osBuild, String deviceClass, String hwDeviceId, String cpuModel, String machineArchitecture, String ramSize, boolean isStaging) {
        l_2.f(sensorName, "sensorName");
        l_2.f(bdLocale, "bdLocale");
        l_2.f(osVersion, "osVersion");
        l_2.f(deviceManufacturer, "deviceManufacturer");
        l_2.f(deviceType, "deviceType");
        l_2.f(osBuild, "osBuild");
        l_2.f(deviceClass, "deviceClass");
        l_2.f(hwDeviceId, "hwDeviceId");
        this.appId = appId;
        this.fingerprint = fingerprint;
        this.sensorId = sensorId;
        this.bundleId = bundleId;
        this.subscriptionType = subscriptionType;
        this.subscriptionLevel = subscriptionLevel;
        this.sensorName = sensorName;
        this.bdDisplayName = bdDisplayName;
        this.installSource = installSource;
        this.bdLocale = bdLocale;
        this.osVersion = osVersion;
        this.osType = osType;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceType = deviceType;
        this.osBuild = osBuild;
        this.deviceClass = deviceClass;
        this.hwDeviceId = hwDeviceId;
        this.cpuModel = cpuModel;
        this.machineArchitecture = machineArchitecture;
        this.ramSize = ramSize;
        this.isStaging = isStaging;
    }

    /**
     * Each set bit n of mask (counting from 0) replaces the n-th argument with a default. Optional
     * strings become null, and bdLocale comes from AndroidUtils. osVersion, deviceManufacturer,
     * deviceType and osBuild come from Build.VERSION.RELEASE, MANUFACTURER, MODEL and ID, and
     * isStaging from defaultStaging. Bits 6, 15 and 16 are never tested, so sensorName,
     * deviceClass and hwDeviceId always come from the caller. Example: mask 1536 (512 + 1024)
     * keeps every argument except bdLocale and osVersion, which come from the device.
     */
    public CommonFields(String appId, String fingerprint, String sensorId, String bundleId, String subscriptionType, String subscriptionLevel, String sensorName, String bdDisplayName, String installSource, String bdLocale, String osVersion, String osType, String deviceManufacturer, String deviceType, String osBuild, String deviceClass, String hwDeviceId, String cpuModel, String machineArchitecture, String ramSize, boolean isStaging, int mask, g_2 marker) {
        this((mask & 1) != 0 ? null : appId, (mask & 2) != 0 ? null : fingerprint, (mask & 4) != 0 ? null : sensorId, (mask & 8) != 0 ? null : bundleId, (mask & 16) != 0 ? null : subscriptionType, (mask & 32) != 0 ? null : subscriptionLevel, sensorName, (mask & 128) != 0 ? null : bdDisplayName, (mask & 256) != 0 ? null : installSource, (mask & 512) != 0 ? AndroidUtils.getNonNullLocaleDevice(false) : bdLocale, (mask & 1024) != 0 ? Build.VERSION.RELEASE : osVersion, (mask & 2048) != 0 ? null : osType, (mask & 4096) != 0 ? Build.MANUFACTURER : deviceManufacturer, (mask & 8192) != 0 ? Build.MODEL : deviceType, (mask & 16384) != 0 ? Build.ID : osBuild, deviceClass, hwDeviceId, (mask & 131072) != 0 ? null : cpuModel, (mask & 262144) != 0 ? null : machineArchitecture, (mask & 524288) != 0 ? null : ramSize, (mask & 1048576) != 0 ? CommonFields.defaultStaging : isStaging);
    }

    public static final CommonFields getInstance() {
        return CommonFields.instance;
    }

    public static final SubscriptionManager.SubscriptionObserver getSubscriptionListener() {
        return CommonFields.subscriptionListener;
    }

    public static final void setInstance(CommonFields instance) {
        CommonFields.instance = instance;
    }

    public static final void setDefaultStaging(boolean defaultStaging) {
        CommonFields.defaultStaging = defaultStaging;
    }

    public static final void setSubscriptionListener(SubscriptionManager.SubscriptionObserver subscriptionListener) {
        CommonFields.subscriptionListener = subscriptionListener;
    }

    /**
     * Compares all 21 fields in declaration order and stops at the first difference; isStaging
     * differs exactly when the XOR is true.
     */
    @Override
    public boolean equals(Object other0) {
        if (CommonFields.this == other0) {
            return true;
        } else if (!(other0 instanceof CommonFields)) {
            return false;
        } else {
            final CommonFields other;
            other = (CommonFields) other0;
            if (!l_2.a(appId, other.appId)) {
                return false;
            } else if (!l_2.a(fingerprint, other.fingerprint)) {
                return false;
            } else if (!l_2.a(sensorId, other.sensorId)) {
                return false;
            } else if (!l_2.a(bundleId, other.bundleId)) {
                return false;
            } else if (!l_2.a(subscriptionType, other.subscriptionType)) {
                return false;
            } else if (!l_2.a(subscriptionLevel, other.subscriptionLevel)) {
                return false;
            } else if (!l_2.a(sensorName, other.sensorName)) {
                return false;
            } else if (!l_2.a(bdDisplayName, other.bdDisplayName)) {
                return false;
            } else if (!l_2.a(installSource, other.installSource)) {
                return false;
            } else if (!l_2.a(bdLocale, other.bdLocale)) {
                return false;
            } else if (!l_2.a(osVersion, other.osVersion)) {
                return false;
            } else if (!l_2.a(osType, other.osType)) {
                return false;
            } else if (!l_2.a(deviceManufacturer, other.deviceManufacturer)) {
                return false;
            } else if (!l_2.a(deviceType, other.deviceType)) {
                return false;
            } else if (!l_2.a(osBuild, other.osBuild)) {
                return false;
            } else if (!l_2.a(deviceClass, other.deviceClass)) {
                return false;
            } else if (!l_2.a(hwDeviceId, other.hwDeviceId)) {
                return false;
            } else if (!l_2.a(cpuModel, other.cpuModel)) {
                return false;
            } else if (!l_2.a(machineArchitecture, other.machineArchitecture)) {
                return false;
            } else if (!l_2.a(ramSize, other.ramSize)) {
                return false;
            } else if (isStaging ^ other.isStaging) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The refresh and the subscription observer use these mutators, which change the shared
     * instance in place, so earlier holders of it see the new values.
     */
    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public final void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * Folds the same 21 fields as equals with multiplier 31, using 0 for null optional strings and
     * 1 or 0 for isStaging. Because refreshes mutate these fields, the shared instance's hash
     * changes with login and subscription data.
     */
    @Override
    public int hashCode() {
        int result = appId == null ? 0 : appId.hashCode();
        result = result * 31 + (fingerprint == null ? 0 : fingerprint.hashCode());
        result = result * 31 + (sensorId == null ? 0 : sensorId.hashCode());
        result = result * 31 + (bundleId == null ? 0 : bundleId.hashCode());
        result = result * 31 + (subscriptionType == null ? 0 : subscriptionType.hashCode());
        result = result * 31 + (subscriptionLevel == null ? 0 : subscriptionLevel.hashCode());
        result = result * 31 + sensorName.hashCode();
        result = result * 31 + (bdDisplayName == null ? 0 : bdDisplayName.hashCode());
        result = result * 31 + (installSource == null ? 0 : installSource.hashCode());
        result = result * 31 + bdLocale.hashCode();
        result = result * 31 + osVersion.hashCode();
        result = result * 31 + (osType == null ? 0 : osType.hashCode());
        result = result * 31 + deviceManufacturer.hashCode();
        result = result * 31 + deviceType.hashCode();
        result = result * 31 + osBuild.hashCode();
        result = result * 31 + deviceClass.hashCode();
        result = result * 31 + hwDeviceId.hashCode();
        result = result * 31 + (cpuModel == null ? 0 : cpuModel.hashCode());
        result = result * 31 + (machineArchitecture == null ? 0 : machineArchitecture.hashCode());
        result = result * 31 + (ramSize != null ? ramSize.hashCode() : 0);
        result = result * 31 + (isStaging ? 1 : 0);
        return result;
    }

    public final void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public final void setSubscriptionLevel(String subscriptionLevel) {
        this.subscriptionLevel = subscriptionLevel;
    }

    /**
     * Written both by refreshCommonFields and by the subscription observer, so whichever runs last
     * decides the value.
     */
    public final void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    /**
     * Lists all 21 fields in declaration order under their property names.
     */
    @Override
    public String toString() {
        return "CommonFields(appId=" + appId + ", fingerprint=" + fingerprint + ", sensorId=" + sensorId + ", bundleId=" + bundleId + ", subscriptionType=" + subscriptionType + ", subscriptionLevel=" + subscriptionLevel + ", sensorName=" + sensorName + ", bdDisplayName=" + bdDisplayName + ", installSource=" + installSource + ", bdLocale=" + bdLocale + ", osVersion=" + osVersion + ", osType=" + osType + ", deviceManufacturer=" + deviceManufacturer + ", deviceType=" + deviceType + ", osBuild=" + osBuild + ", deviceClass=" + deviceClass + ", hwDeviceId=" + hwDeviceId + ", cpuModel=" + cpuModel + ", machineArchitecture=" + machineArchitecture + ", ramSize=" + ramSize + ", isStaging=" + isStaging + ")";
    }
}
