package app.lambada;

import android.app.Notification;
import android.content.Context;

import com.lantavia.lambada.service.LambadaObserverLogic;
import com.lantavia.lambada.service.ObserverLauncher;
import com.lantavia.lambada.shared.context.AppContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.evrovio.Logger;
import app.lambada.event.DetectionEvent;
import startup.AppInitializer;

/**
 * Entry point of the behaviour-detection (Lambada) SDK: starts the observer service with its
 * foreground notification, switches behaviour alerting, keeps the packages excepted from
 * detection (the "lambada_ignored_packages" preferences), and hands the detections the cloud
 * answers to the event listener, except for excepted packages.
 */
public class PermissionUtils {

    /** Told of each detection. */
    public interface EventListener {
        void onEvent(DetectionEvent event);
    }

    /** Told of the exceptions the SDK meets. */
    public interface ErrorListener {
        void onError(Exception exception);
    }

    private static final String TAG = Logger.getInstance().getTag(PermissionUtils.class);

    private static volatile EventListener eventListener;
    private static volatile ErrorListener errorListener;
    private static volatile boolean started = false;

    private static AppContext appContext(Context context) {
        AppInitializer.init(context);
        return AppContext.requireInstance();
    }

    public static void initialize(Context context) {
        appContext(context);
    }

    /** True once the observer service was started. */
    public static boolean isGranted() {
        return started;
    }

    /**
     * Starts the observer service in the foreground with the given notification.
     *
     * @return the notification the service shows
     */
    public static Notification buildNotification(Context context, Notification notification, int notificationId, boolean behavioralAlertEnabled) {
        ObserverLauncher.setNotification(notification, notificationId);
        start(context, behavioralAlertEnabled);
        return notification;
    }

    /** Starts the observer service before Android O, where its notification needs no channel. */
    @SuppressWarnings("deprecation")
    public static Notification buildLegacyNotification(Context context, boolean behavioralAlertEnabled) {
        Notification notification = new Notification.Builder(context).build();
        ObserverLauncher.setNotification(notification, 42);
        start(context, behavioralAlertEnabled);
        return notification;
    }

    private static synchronized void start(Context context, boolean behavioralAlertEnabled) {
        ObserverLauncher.startService(appContext(context), behavioralAlertEnabled);
        started = true;
    }

    public static void setBehaviorAlertingEnabled(Context context, boolean enabled) {
        LambadaObserverLogic.getInstance(appContext(context)).setBehaviorEnabled(enabled);
    }

    private static Set<String> ignored(AppContext context) {
        return new HashSet<>(context.getPreferences("lambada_ignored_packages").getStringSet("PACKAGES", new HashSet<>()));
    }

    private static void saveIgnored(AppContext context, Set<String> packages) {
        context.getPreferences("lambada_ignored_packages").edit().putStringSet("PACKAGES", packages).apply();
    }

    public static synchronized void addIgnoredPackage(Context context, String packageName) {
        AppContext appContext = appContext(context);
        Set<String> packages = ignored(appContext);
        packages.add(packageName);
        saveIgnored(appContext, packages);
    }

    public static synchronized void removeIgnoredPackage(Context context, String packageName) {
        AppContext appContext = appContext(context);
        Set<String> packages = ignored(appContext);
        packages.remove(packageName);
        saveIgnored(appContext, packages);
    }

    public static synchronized List<String> getIgnoredPackages(Context context) {
        return new ArrayList<>(ignored(appContext(context)));
    }

    public static synchronized void clearExceptions(Context context) {
        saveIgnored(appContext(context), new HashSet<>());
    }

    public static void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public static void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Hands a detection to the event listener unless its package is excepted; a listener's failure
     * goes to the error listener.
     */
    public static void dispatchDetection(Context context, DetectionEvent event) {
        if (ignored(appContext(context)).contains(event.getPackageName())) {
            Logger.getInstance().debug(TAG, "detection for an excepted package: " + event.getPackageName());
            return;
        }
        EventListener listener = eventListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onEvent(event);
        } catch (Exception e) {
            ErrorListener errors = errorListener;
            if (errors != null) {
                errors.onError(e);
            }
        }
    }
}
