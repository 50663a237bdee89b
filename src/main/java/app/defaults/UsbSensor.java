/*
 * Turns USB broadcasts into events. Device attach and detach give one LMB_USB_DEVICE event per
 * interface, accessory attach and detach give one LMB_USB_ACCESSORY event, and USB_STATE
 * broadcasts give an LMB_USB_STATE event built from the boolean extras named by extraKeys.
 * onGranted registers the receiver on a dedicated handler thread, and onRevoked unregisters it and
 * quits the looper. State events are filtered twice: by comparing the event's hashCode with a
 * digest stored in preferences, and by dropping a state that matches lastState within
 * timeoutMillis.
 */
package app.defaults;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import com.lantavia.lambada.shared.context.AppContext;
import reporting.ErrorReporter;
import app.evrovio.Logger;
import startup.AppInitializer;

public class UsbSensor extends BaseMonitor {

    /**
     * Fields whose extra names are read from USB_STATE broadcasts. Only those whose extra is
     * present and Boolean end up in the state event.
     */
    final Set<EventField> extraKeys;
    private static UsbSensor instance;
    private final String logTag;
    private final ErrorReporter errorReporter;
    private final Logger logger;
    private SharedPreferences preferences;
    private UsbReceiver usbReceiver;
    private Looper looper;
    /**
     * Window in milliseconds passed to lastState.isWithin, during which a matching state is not
     * posted.
     */
    private final long timeoutMillis = 2000;
    /**
     * Last posted state with its configured flag inverted, or null. It is held only in memory.
     */
    private Event2 lastState = null;

    private UsbSensor() {
        super(new HashSet<>(Arrays.asList(
                EventType.LMB_USB_DEVICE,
                EventType.LMB_USB_ACCESSORY,
                EventType.LMB_USB_STATE
        )));
        extraKeys = new HashSet<>(Arrays.asList(
                EventField.BOOLEAN_USB_HOST_CONNECTED,
                EventField.BOOLEAN_USB_CONNECTED,
                EventField.BOOLEAN_USB_UNLOCKED,
                EventField.BOOLEAN_USB_CONFIGURED,
                EventField.BOOLEAN_USB_CONFIG_CHANGED,
                EventField.BOOLEAN_USB_ADB,
                EventField.BOOLEAN_USB_MTP,
                EventField.BOOLEAN_USB_CONN_GADGET,
                EventField.BOOLEAN_USB_ACCESSORY,
                EventField.BOOLEAN_USB_AUDIO_SOURCE,
                EventField.BOOLEAN_USB_RNDIS,
                EventField.BOOLEAN_USB_PTP,
                EventField.BOOLEAN_USB_NCM,
                EventField.BOOLEAN_USB_MIDI
        ));
        errorReporter = ErrorReporter.getInstance();
        logger = Logger.getInstance();
        logTag = logger.getTag(this);
    }

    public static synchronized UsbSensor getInstance() {
        if (instance == null) {
            instance = new UsbSensor();
        }
        return instance;
    }

    @Override
    public synchronized void onGranted(AppContext appContext) {
        preferences = appContext.getPreferences("LAMBADA_USB_STATE_SHARED_PREFERENCES");

        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        // The USB state action is written as a literal string because UsbManager does not expose
        // it as a public constant.
        usbFilter.addAction("android.hardware.usb.action.USB_STATE");

        usbReceiver = new UsbReceiver();
        HandlerThread thread = new HandlerThread("LAMBADA_UNTRUSTED_WIFI_SENSOR_HANDLER_THREAD");
        thread.start();
        looper = thread.getLooper();
        Handler handler = new Handler(looper);
        appContext.registerAppReceiverWithPermission(usbReceiver, usbFilter, null, handler);
    }

    @Override
    public void onRevoked(AppContext appContext) {
        try {
            appContext.unregisterReceiver(usbReceiver);
        } catch (Exception e) {
            logger.debug(logTag, "Failed unregistering usbReceiver: " + e.getMessage());
            errorReporter.report(e);
        }
        usbReceiver = null;

        if (looper != null) {
            looper.quit();
        }
        looper = null;
    }

    private class UsbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppInitializer.init(context);
            // Read after init so that the context exists for the matches check below.
            AppContext appContext = AppContext.requireInstance();
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) ||
                UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    String manufacturerName = device.getManufacturerName();
                    String productName = device.getProductName();
                    int interfaceCount = device.getInterfaceCount();
                    // A device with zero interfaces posts nothing. A device with two interfaces
                    // posts two events that differ only in interface class.
                    for (int i = 0; i < interfaceCount; i++) {
                        int usbClass = device.getInterface(i).getInterfaceClass();
                        postEvent(new Event2(EventType.LMB_USB_DEVICE)
                                .put(EventField.INTEGER_USB_INTERFACE_CLASS, usbClass)
                                .put(EventField.STRING_ACTION, action)
                                .put(EventField.STRING_USB_MANUFACTURER, manufacturerName)
                                .put(EventField.STRING_USB_MODEL, productName)
                        );
                    }
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action) ||
                    UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                if (accessory != null) {
                    postEvent(new Event2(EventType.LMB_USB_ACCESSORY)
                            .put(EventField.STRING_ACTION, action)
                            .put(EventField.STRING_USB_MANUFACTURER, accessory.getManufacturer())
                            .put(EventField.STRING_USB_MODEL, accessory.getModel())
                    );
                }
            } else {
                if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                    Event2 currentState = new Event2(EventType.LMB_USB_STATE);
                    BaseBundle extras = intent.getExtras();
                    // Without extras, no state event is posted.
                    if (extras == null) return;
                    Boolean extraVal;
                    for (EventField extraKey : extraKeys) {
                        try {
                            // A missing extra is skipped. A non-Boolean value throws
                            // ClassCastException, which is reported and skipped so the remaining
                            // fields are still read.
                            extraVal = (Boolean) extras.get(extraKey.getExtraName());
                            if (null == extraVal) {
                                continue;
                            }
                        } catch (Exception e) {
                            errorReporter.report(e);
                            continue;
                        }
                        currentState.put(extraKey, extraVal);
                    }
                    // Digest of the collected fields via Event2.hashCode, compared with the digest
                    // of the last posted state kept in preferences.
                    int currentDigest = currentState.hashCode();

                    // Without preferences, every state broadcast is posted and nothing is
                    // remembered for filtering.
                    if (null == preferences) {
                        postEvent(currentState);
                    } else {
                        int previousDigest = preferences.getInt("USB_STATE", 0);
                        if (currentDigest != previousDigest) {
                            // A state matching the remembered one within the time window is not reported again
                            boolean canPublishEvent = true;
                            // Example: a state with configured true is posted and remembered with
                            // configured false. If the next changed state arrives within 2000 ms
                            // and matches that remembered one, it is dropped, and the stored
                            // digest and lastState stay as they were.
                            if (lastState != null && lastState.isWithin(currentState, timeoutMillis)) {
                                canPublishEvent = !currentState.matches(appContext, lastState);
                            }

                            if (canPublishEvent) {
                                postEvent(currentState);
                                preferences.edit().putInt("USB_STATE", currentDigest).apply();
                                EventField configuredExtra = EventField.BOOLEAN_USB_CONFIGURED;
                                String configuredExtraName = configuredExtra.getExtraName();
                                if (extras.keySet().contains(configuredExtraName)) {
                                    // lastState becomes the state with the configured flag
                                    // inverted, which is what the next broadcast is compared
                                    // against.
                                    lastState = currentState.put(configuredExtra, !extras.getBoolean(configuredExtraName));
                                } else {
                                    // Without a configured extra nothing is remembered, so the
                                    // next changed digest posts without the time check.
                                    lastState = null;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
