/*
 * Singleton monitor that polls four global settings and posts a device-state event when one
 * changes. onGranted starts a thread that reads and posts every current value and then clears
 * initialScan. After that, each onUpdate call from BaseMonitor.updateLifecycle compares fresh
 * values against lastValues. Because onUpdate is overridden without clearing updatePending, it
 * runs on every lifecycle pass, not just once.
 */
package app.defaults;

import android.content.ContentResolver;
import android.provider.Settings;

import app.event.model.Event2;
import app.event.model.EventField;
import app.event.model.EventType;
import app.evrovio.Logger;
import com.lantavia.lambada.shared.context.AppContext;

import java.util.Arrays;
import java.util.HashSet;

public class SettingsMonitor extends BaseMonitor {
    /**
     * Index i of settingNames pairs with index i of settingTypes and of lastValues.
     */
    private static final String[] settingNames = new String[] {
            "bluetooth_on",
            "airplane_mode_on",
            "usb_mass_storage_enabled",
            "adb_enabled"
    };

    private static final EventType[] settingTypes = new EventType[] {
            EventType.LMB_DSTATE_BLUETOOTH,
            EventType.LMB_DSTATE_AIRPLANE_MODE,
            EventType.LMB_DSTATE_USB_MSTORAGE,
            EventType.LMB_DSTATE_ADB
    };

    private volatile int[] lastValues = new int[settingNames.length + 1];
    private volatile boolean initialScan = true;
    private ContentResolver contentResolver;

    private final Logger logger = Logger.getInstance();
    private final String tag = logger.getTag(this);

    private SettingsMonitor() {
        super(new HashSet<>(Arrays.asList(settingTypes)));
    }

    private static SettingsMonitor instance;

    private void checkChangedSettings() {
        for(int i = 0; i < settingNames.length; i++) {
            try {
                // isEnabled is checked before each setting, so disabling the monitor stops the
                // scan partway through.
                if (!isEnabled()) {
                    return;
                }

                // Example: bluetooth_on stored as 0 now reads 1, so lastValues[0] becomes 1 and
                // LMB_DSTATE_BLUETOOTH is posted with INTEGER_STATE 1. An unchanged value posts
                // nothing.
                int value = Settings.Global.getInt(contentResolver, settingNames[i]);
                boolean changed = (lastValues[i] != value);

                if (changed) {
                    lastValues[i] = value;
                    postEvent(new Event2(settingTypes[i]).put(EventField.INTEGER_STATE, value));
                }
            } catch (Settings.SettingNotFoundException e) {
                // Skip a setting that is not present
            }
        }
    }

    private void readInitialSettings() {
        for(int i = 0; i < settingNames.length; i++) {
            try {
                if (!isEnabled()) {
                    return;
                }
                lastValues[i] = Settings.Global.getInt(contentResolver, settingNames[i]);
                // Initial values use the two-argument Event2 constructor with true, unlike change
                // events.
                postEvent(new Event2(settingTypes[i], true).put(EventField.INTEGER_STATE, lastValues[i]));
            } catch (Settings.SettingNotFoundException e) {
                // Skip a setting that is not present
            }
        }
        // Not reached after the isEnabled return, which leaves initialScan true and every
        // onUpdate a no-op.
        initialScan = false;
    }

    public static synchronized SettingsMonitor getInstance() {
        if(instance == null) {
            instance = new SettingsMonitor();
        }
        return instance;
    }

    @Override
    public synchronized void onUpdate() {

        if(initialScan)
            return;

        checkChangedSettings();
    }

    @Override
    public synchronized void onGranted(AppContext appContext) {
        this.contentResolver = appContext.getContentResolver();
        // The initial read runs on its own thread without this object's lock. onUpdate's
        // initialScan check keeps polling from starting until that loop finishes.
        Thread startThread = new Thread() {
            @Override
            public void run() {
                readInitialSettings();
            }
        };

        startThread.start();
    }

    @Override
    public void onRevoked(AppContext appContext) {
    }

}
