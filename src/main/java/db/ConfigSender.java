package db;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lantavia.lambada.shared.context.AppContext;
import com.lantavia.zenlavex.alerts.data.LambadaBelbeDexAlert;
import com.lantavia.zenlavex.alerts.data.LambadaNotificationAlert;
import com.lantavia.zenlavex.alerts.data.LambadaSMSAlert;
import com.lantavia.zenlavex.service.ZenlaVexObserverLogic;
import com.lantavia.zenlavex.service.ZenlaVexObserverManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.evrovio.Logger;
import app.sensor.AccessibilitySensor;
import app.sensor.NotificationSensor;
import app.sensor.Sensor;
import app.sensor.SmsNotificationSensor;
import app.sensor.SmsSensor;
import listeners.ScamAlertListener;
import permissions2.PermissionUtils;
import startup.AppInitializer;
import status.FeatureState;
import status.FeatureType;
import status.StatusBuilder;

/**
 * Entry point of the scam-alert SDK (the observer service, its sensors and the URL checker):
 * configured once with the foreground notification and the feature states, it starts the
 * observer; the feature states (SMS, notification, chat protection) grant or revoke the sensors;
 * the checked alerts go to the registered listeners, and a listener's failure to the fallback
 * listener.
 */
public class ConfigSender {

    /** Told of the exceptions the SDK's listeners throw. */
    public interface FallbackListener {
        void onException(Exception exception);
    }

    private static final String TAG = Logger.getInstance().getTag(ConfigSender.class);

    private static final Map<FeatureType, FeatureState> featureStates = new EnumMap<>(FeatureType.class);
    private static final CopyOnWriteArraySet<ScamAlertListener> listeners = new CopyOnWriteArraySet<>();
    private static volatile FallbackListener fallbackListener;
    private static volatile boolean configured = false;

    /** Hands the alerts ZenlaVexObserverLogic dispatches to the registered listeners. */
    private static final ScamAlertListener dispatcher = new ScamAlertListener() {
        @Override
        public void onSmsAlert(LambadaSMSAlert alert) {
            for (ScamAlertListener listener : listeners) {
                try {
                    listener.onSmsAlert(alert);
                } catch (Exception e) {
                    onListenerException(e);
                }
            }
        }

        @Override
        public void onNotificationAlert(LambadaNotificationAlert alert) {
            for (ScamAlertListener listener : listeners) {
                try {
                    listener.onNotificationAlert(alert);
                } catch (Exception e) {
                    onListenerException(e);
                }
            }
        }

        @Override
        public void onBelbeDexAlert(LambadaBelbeDexAlert alert) {
            for (ScamAlertListener listener : listeners) {
                try {
                    listener.onBelbeDexAlert(alert);
                } catch (Exception e) {
                    onListenerException(e);
                }
            }
        }
    };

    private static void onListenerException(Exception e) {
        FallbackListener fallback = fallbackListener;
        if (fallback != null) {
            fallback.onException(e);
        } else {
            Logger.getInstance().error(TAG, "alert listener failed: " + e);
        }
    }

    private static AppContext appContext(Context context) {
        AppInitializer.init(context);
        return AppContext.requireInstance();
    }

    /** True once the SDK was configured (its observer started). */
    public static boolean isConfigured() {
        return configured;
    }

    public static boolean isReady() {
        return configured;
    }

    public static boolean isSent() {
        return configured;
    }

    /**
     * Configures the SDK: keeps the feature states and starts the observer service in the
     * foreground with the given notification.
     *
     * @return the notification the service shows
     */
    public static Notification findNotificationWithChannel(Context context, Notification notification, int notificationId, StatusBuilder features) {
        ZenlaVexObserverManager.setNotification(notification, notificationId);
        configure(context, features);
        return notification;
    }

    /**
     * Configures the SDK before Android O, where the service needs no channel for its
     * notification.
     */
    @SuppressWarnings("deprecation")
    public static Notification findLegacyNotification(Context context, StatusBuilder features) {
        Notification notification = new Notification.Builder(context).build();
        ZenlaVexObserverManager.setNotification(notification, 42);
        configure(context, features);
        return notification;
    }

    private static synchronized void configure(Context context, StatusBuilder features) {
        AppContext appContext = appContext(context);
        featureStates.putAll(features.getStates());
        configured = true;
        ZenlaVexObserverLogic.addListener(dispatcher);
        ZenlaVexObserverManager.startMonitoring(appContext, isEnabled(FeatureType.CHAT_PROTECTION));
        applyFeatureStates(context, features);
    }

    private static boolean isEnabled(FeatureType type) {
        return featureStates.get(type) == FeatureState.ENABLED;
    }

    /**
     * Keeps the given feature states and grants each sensor when its feature is on: the SMS
     * sensors for SMS protection, the notification sensor for notification protection, the
     * accessibility (chat) sensor for chat protection.
     */
    public static synchronized void applyFeatureStates(Context context, StatusBuilder features) {
        featureStates.putAll(features.getStates());
        AppContext appContext = appContext(context);
        for (Sensor sensor : ZenlaVexObserverManager.getSensors(appContext)) {
            if (sensor instanceof SmsSensor || sensor instanceof SmsNotificationSensor) {
                sensor.setGranted(appContext, isEnabled(FeatureType.SMS_PROTECTION));
            } else if (sensor instanceof NotificationSensor) {
                sensor.setGranted(appContext, isEnabled(FeatureType.NOTIFICATION_PROTECTION));
            } else if (sensor instanceof AccessibilitySensor) {
                sensor.setGranted(appContext, isEnabled(FeatureType.CHAT_PROTECTION));
            }
        }
    }

    public static void send(Context context, StatusBuilder features) {
        applyFeatureStates(context, features);
    }

    /** Applies the kept feature states again (after the sensors were updated). */
    public static void send(AppContext context) {
        StatusBuilder current = new StatusBuilder();
        synchronized (ConfigSender.class) {
            for (Map.Entry<FeatureType, FeatureState> entry : featureStates.entrySet()) {
                current.setFeatureState(entry.getKey(), entry.getValue());
            }
        }
        applyFeatureStates(context, current);
    }

    /** Brings every sensor up to date with its permissions, flags and grant. */
    public static void resetSensors(Context context) {
        ZenlaVexObserverManager.updateSensors(appContext(context));
    }

    /** The runtime permissions the sensors need and the app lacks. */
    public static List<String> getMissingPermissions(Context context) {
        AppContext appContext = appContext(context);
        Set<String> missing = new LinkedHashSet<>();
        for (Sensor sensor : ZenlaVexObserverManager.getSensors(appContext)) {
            for (String permission : sensor.getPermissions()) {
                if (!PermissionUtils.isSpecialPermission(permission)
                        && PermissionUtils.isPermissionMissing(appContext, permission)) {
                    missing.add(permission);
                }
            }
        }
        return new ArrayList<>(missing);
    }

    /** The codes (PermissionUtils.getSpecialPermissionCode) of the special permissions missing. */
    public static List<Integer> getMissingSpecialPermissions(Context context) {
        AppContext appContext = appContext(context);
        Set<Integer> missing = new LinkedHashSet<>();
        for (Sensor sensor : ZenlaVexObserverManager.getSensors(appContext)) {
            for (String permission : sensor.getPermissions()) {
                if (PermissionUtils.isSpecialPermission(permission)
                        && PermissionUtils.isPermissionMissing(appContext, permission)) {
                    missing.add(PermissionUtils.getSpecialPermissionCode(permission));
                }
            }
        }
        return new ArrayList<>(missing);
    }

    public static void register(ScamAlertListener listener) {
        listeners.add(listener);
    }

    public static void unregister(ScamAlertListener listener) {
        listeners.remove(listener);
    }

    public static void setFallbackListener(FallbackListener listener) {
        fallbackListener = listener;
    }
}
