package com.bd.android.shared;

import android.content.Context;
import android.text.TextUtils;

import com.bd.android.shared.crash.ICrashReporter;
import app.cloud2.CloudCommWrapper;

import java.util.Locale;
import java.util.Vector;

public class ServiceController {

    private static boolean active;
    private static String deviceId;
    private static ServiceController instance;
    private static int permissionMask;

    private final Object lock = new Object();

    private Context context;
    private ICrashReporter errorHandler;
    private SettingsStore settings;

    private Vector<StateListener> listeners = null;

    public interface StateListener {

        void onStateChanged(int status);
    }

    protected ServiceController(Context context, ICrashReporter errorHandler) {
        this.context = context;
        this.errorHandler = errorHandler;
        listeners = new Vector<>();

        settings = SettingsStore.getInstance(context);

        if(BDUtils.debug){
            long ts = SettingsStore.getStartLoggingTimestamp();
            if(ts == 0){
                SharedUtils.logToFileInDebug("ADRESA IP: " + SharedUtils.getLocalIpAddress()+"\n" + "Locale: " + BDUtils.getLocale(true));
                SharedUtils.logToFileInDebug("VERSION.RELEASE {" + android.os.Build.VERSION.RELEASE
                        + "}\nVERSION.INCREMENTAL {" + android.os.Build.VERSION.INCREMENTAL
                        + "}\nVERSION.SDK_INT {" + android.os.Build.VERSION.SDK_INT
                        + "}\nBOARD {" + android.os.Build.BOARD
                        + "}\nBRAND {" + android.os.Build.BRAND
                        + "}\nDEVICE {" + android.os.Build.DEVICE
                        + "}\nFINGERPRINT {" + android.os.Build.FINGERPRINT
                        + "}\nHOST {" + android.os.Build.HOST
                        + "}\nID {" + android.os.Build.ID
                        + "}\nMANUFACTURER {" + android.os.Build.MANUFACTURER
                        + "}\nMODEL {" + android.os.Build.MODEL
                        + "}\nPRODUCT {" + android.os.Build.PRODUCT
                        + "}");
            }
        }

        CloudCommWrapper.initialize(context, deviceId);
    }

    private void notifyListeners(final int code) {
        if (listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            StateListener l = listeners.get(i);

            if (l != null) {
                l.onStateChanged(code);
            }
        }
    }

    /**
     * Initializes the ServiceController, setting it up and readying it to be used.
     * This must be called prior to using the ServiceController!
     *
     * @param context       the application's context
     * @param deviceId      the device identifier; only lengths 8, 15, 36 and 43 are accepted
     * @param active        whether the license checks are enforced
     * @param checkMask     if <code>active</code>, the permissions granted without a license
     * @param errorHandler  a callback stored by the controller, can be null
     */
    public static synchronized ServiceController init(Context context, String deviceId, boolean active,
                                                      int checkMask, ICrashReporter errorHandler) {
        ServiceController.active = active;

        if (active) {
            permissionMask = checkMask;
        }

        if (deviceId != null) {
            switch (deviceId.length()) {
                case 8:
                    deviceId = deviceId.toUpperCase(Locale.ENGLISH);
                    break;

                case 15:
                    deviceId = deviceId.substring(7).toUpperCase(Locale.ENGLISH);
                    break;

                case 36:
                    deviceId = deviceId.toUpperCase(Locale.ENGLISH);
                    break;

                case 43:
                    deviceId = deviceId.substring(7).toUpperCase(Locale.ENGLISH);
                    break;

                default:
                    deviceId = null;
            }
            ServiceController.deviceId = deviceId;
        }


        instance = new ServiceController(context, errorHandler);

        return instance;
    }

    public boolean isPermitted(int permission) {
        return !active || hasLicense() || (permission & permissionMask) != 0;
    }

    /**
     * Checks the current status of the service
     *
     * @return <code>int</code> a negative value for error, a positive one for information
     */
    public synchronized int getStatusCode() {
        if (TextUtils.isEmpty(deviceId)) {
            return -200;
        }

        return 200;
    }

    /**
     * Convenience method for checking the license status
     */
    public boolean hasLicense() {
        if (!active) {
            return true;
        }

        if (instance.context == null) {
            return false;
        }

        return settings.isThirdPartyLicensed();
    }

    /**
     * Adds a state change listener to the Service Controller
     *
     * @param l the listener
     */
    public void addListener(StateListener l) {
        if (listeners.contains(l)) {
            return;
        }

        listeners.add(l);
    }

    public void setThirdPartyLicense(boolean status) {
        if (!active) {
            return;
        }

        settings.setThirdPartyLicenseStatus(status);
        notifyListeners(-204);
    }

    public static synchronized ServiceController getInstance() {
        return instance;
    }

    public boolean canProceed(int permission){
        return SharedUtils.getEulaAccepted() && getStatusCode() == 200 && isPermitted(permission);
    }

    /**
     * Removes a state change listener from the Service Controller
     *
     * @param l the listener
     */
    public void removeListener(StateListener l) {
        listeners.remove(l);
    }
}
