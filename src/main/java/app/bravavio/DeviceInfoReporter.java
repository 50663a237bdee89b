/*
 * Collects device facts and sends them as one batch to the "connect/device_mgmt" endpoint: model,
 * OS name and release, IMEI, storage sizes, password state, admin permission and last known
 * location. reportDevice is the entry point. It starts a new thread running DeviceInfoTask, which
 * checks that a connect source exists for the app id before calling sendDeviceInfo. Each
 * build*Payload method returns a two-element array of a JSON key and its value, which is paired
 * with a command name from DeviceAttribute. IMEI and location are left out of the batch when they
 * are unavailable.
 */
package app.bravavio;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import antitheft.PermissionStates;

import app.cloud2.CloudCommWrapper;

import com.bd.android.connect.login.ConnectLoginHelper;
import com.bd.android.shared.BDUtils;
import com.lantavia.antitheft.sdk.LocationTracker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Pair;

public class DeviceInfoReporter {

    /**
     * Command names for the batch entries; getValue supplies the string used as the first element
     * of each pair.
     */
    private enum DeviceAttribute {
        SET_DEVICE_ADMIN_PERMISSION("set_device_admin_permission"),
        SET_DEVICE_OS_VERSION("set_device_os_version"),
        SET_DEVICE_OS_NAME("set_device_os_name"),
        SET_DEVICE_IMEIS("set_device_imeis"),
        SET_DEVICE_PASSWORD_STRENGTH("set_device_password_strength"),
        SET_DEVICE_DISK_SPACE("set_device_disk_space"),
        SET_DEVICE_AGENT_DETECTED_NAME("set_device_agent_detected_name"),
        SET_DEVICE_LOCATION("set_device_location");

        private String value;

        DeviceAttribute(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static final String TAG = DeviceInfoReporter.class.getSimpleName();
    /**
     * Eagerly created singleton that reportDevice delegates to; it has no instance fields, so
     * concurrent reports share no state through it.
     */
    private static DeviceInfoReporter instance = new DeviceInfoReporter();

    /**
     * Builds the batch in a fixed order and sends it only when a connect source is found for
     * appId, otherwise returns silently. Entries whose builders return null (IMEI, location) are
     * skipped rather than sent empty.
     */
    private void sendDeviceInfo(Context context, String appId) {

        List<Pair<String, Object[]>> resultList = new ArrayList<>();

        Pair<String, Object[]> agentNamePayload = new Pair<>(DeviceAttribute.SET_DEVICE_AGENT_DETECTED_NAME.getValue(), buildAgentNamePayload());
        resultList.add(agentNamePayload);

        Pair<String, Object[]> osNamePayload = new Pair<>(DeviceAttribute.SET_DEVICE_OS_NAME.getValue(), buildOsNamePayload());
        resultList.add(osNamePayload);

        Pair<String, Object[]> osVersionPayload = new Pair<>(DeviceAttribute.SET_DEVICE_OS_VERSION.getValue(), buildOsVersionPayload());
        resultList.add(osVersionPayload);

        Object[] imeiPayload = buildImeiPayload(context);
        if (imeiPayload != null) {
            Pair<String, Object[]> imeiResult = new Pair<>(DeviceAttribute.SET_DEVICE_IMEIS.getValue(), imeiPayload);
            resultList.add(imeiResult);
        }

        Pair<String, Object[]> discSpacePayload = new Pair<>(DeviceAttribute.SET_DEVICE_DISK_SPACE.getValue(), buildDiskSpacePayload());
        resultList.add(discSpacePayload);

        Pair<String, Object[]> passwordPayload = new Pair<>(DeviceAttribute.SET_DEVICE_PASSWORD_STRENGTH.getValue(), buildPasswordStrengthPayload(context));
        resultList.add(passwordPayload);

        Pair<String, Object[]> adminPayload = new Pair<>(DeviceAttribute.SET_DEVICE_ADMIN_PERMISSION.getValue(), buildAdminPermissionPayload());
        resultList.add(adminPayload);

        Object[] locationPayload = buildLocationPayloadFromTheft(context);
        if (locationPayload != null) {
            Pair<String, Object[]> locationResult = new Pair<>(DeviceAttribute.SET_DEVICE_LOCATION.getValue(), locationPayload);
            resultList.add(locationResult);
        }

        CloudCommWrapper cloudCommWrapper = new CloudCommWrapper();

        // The lookup runs after every payload is built, so a null source discards that work;
        // DeviceInfoTask performs the same lookup first and logs when it is null.
        JSONObject source = ConnectLoginHelper.getConnectSource(appId);

        if (source == null) {
            return;
        }

        cloudCommWrapper.sendBatch("connect/device_mgmt", source, resultList);
    }

    /**
     * Wraps the single IMEI from BDUtils in a JSON array under "imeis"; returns null when none is
     * available so the caller omits the entry.
     */
    private Object[] buildImeiPayload(Context context) {
        String imei = BDUtils.getImei(context);
        if (imei == null) return null;

        return new Object[]{
                "imeis",
                new JSONArray().put(imei)
        };
    }

    private Object[] buildLocationPayloadFromTheft(Context context) {
        return buildLocationPayload(LocationTracker.getInstance(context).getLastLocation());
    }

    /**
     * Produces a JSON array with the internal data partition first, followed by USB and external
     * SD entries only when DiskSpaceUtil finds them, sizes in gigabytes rounded to two decimals. A
     * JSONException stops filling the array, but entries already added are still sent.
     */
    private Object[] buildDiskSpacePayload() {
        JSONArray jsonArr = new JSONArray();

        try {
            JSONObject main = new JSONObject();
            main.put("disk_space", DiskSpaceUtil.getTotalSpaceGb());
            main.put("disk_free_space", DiskSpaceUtil.getFreeSpaceGb());
            main.put("disk_alias", "internal");
            jsonArr.put(main);

            File usb = DiskSpaceUtil.findUsbStorage();
            if (usb != null) {
                JSONObject usbJson = new JSONObject();
                usbJson.put("disk_space", DiskSpaceUtil.bytesToGb(usb.getTotalSpace()));
                usbJson.put("disk_free_space", DiskSpaceUtil.bytesToGb(usb.getFreeSpace()));
                usbJson.put("disk_alias", "usb_storage");
                jsonArr.put(usbJson);
            }

            File sdCard = DiskSpaceUtil.findExternalSdCard();
            if (sdCard != null) {
                JSONObject sdCardJson = new JSONObject();
                sdCardJson.put("disk_space", DiskSpaceUtil.bytesToGb(sdCard.getTotalSpace()));
                sdCardJson.put("disk_free_space", DiskSpaceUtil.bytesToGb(sdCard.getFreeSpace()));
                sdCardJson.put("disk_alias", "sdcard");
                jsonArr.put(sdCardJson);
            }
        } catch (JSONException ex) {
            /* ignore */
        }

        return new Object[]{
                "disk_space",
                jsonArr
        };
    }

    /**
     * Reflects over the public Build.VERSION_CODES constants and reports the name of one whose
     * value equals the running SDK_INT, falling back to "android" when none matches. The constants
     * are static, so the object passed to getInt is ignored, and fields not readable as int are
     * skipped. If several constants share the value, whichever getFields returns first wins, and
     * getFields promises no order.
     */
    private Object[] buildOsNamePayload() {
        String osName = "android";
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int sdkApiVersion = 0;
            try {
                sdkApiVersion = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                continue;
            } catch (IllegalAccessException e) {
                continue;
            } catch (NullPointerException e) {
                continue;
            }
            if (sdkApiVersion == Build.VERSION.SDK_INT) {
                osName = fieldName;
                break;
            }
        }

        return new Object[]{
                "device_os_name",
                osName
        };
    }

    /**
     * With core access the answer comes from PermissionStates.isStateTwoOk; otherwise a lock type
     * above 1 counts as set, so lockType 2 reports strength 2 and lockType 1 reports 0. The result
     * is one entry with username "unknown".
     */
    private Object[] buildPasswordStrengthPayload(Context context) {
        boolean passwordSet;
        if (PermissionStates.hasCoreAccess()) {
            passwordSet = PermissionStates.isStateTwoOk();
            BDUtils.logDebug("pin", "admin is active, paswordSet=" + passwordSet);
        } else {
            // Without admin rights, infer it from the lock screen type
            int lockType = DeviceLockChecker.getLockType(context.getContentResolver());
            BDUtils.logDebug("pin", "locktype is " + lockType);
            passwordSet = lockType > 1;
            BDUtils.logDebug("pin", "admin is inactive, paswordSet=" + passwordSet);
        }

        JSONObject pswJSONObject = new JSONObject();
        JSONArray pswArray = new JSONArray();

        try {
            pswJSONObject.put("username", "unknown");
            pswJSONObject.put("strength", passwordSet ? 2 : 0);
        } catch (JSONException ignored) {
        }

        pswArray.put(pswJSONObject);

        return new Object[]{
                "password_strength",
                pswArray
        };
    }

    private Object[] buildAgentNamePayload() {
        return new Object[]{
                "agent_detected_name",
                Build.MODEL
        };
    }

    /**
     * Sent as the integer 1 or 0 rather than a boolean.
     */
    private Object[] buildAdminPermissionPayload() {
        return new Object[]{
                "device_admin_permission",
                PermissionStates.hasCoreAccess() ? 1 : 0
        };
    }

    private Object[] buildOsVersionPayload() {
        return new Object[]{
                "device_os_version",
                Build.VERSION.RELEASE
        };
    }

    /**
     * Returns null for a missing fix so sendDeviceInfo omits the location entry. Otherwise builds
     * a GeoJSON-style Point with coordinates in longitude-then-latitude order, plus accuracy,
     * altitude and the fix time from Location.getTime in milliseconds since the epoch.
     */
    private Object[] buildLocationPayload(Location lastLocation) {
        if (lastLocation == null) {
            return null;
        }

        JSONObject locationObject = new JSONObject();
        try {
            locationObject.put("type", "Point");

            JSONArray coordinates = new JSONArray();
            coordinates.put(lastLocation.getLongitude());
            coordinates.put(lastLocation.getLatitude());
            locationObject.putOpt("coordinates", coordinates);

            locationObject.putOpt("accuracy", lastLocation.getAccuracy());
            locationObject.putOpt("altitude", lastLocation.getAltitude());
            locationObject.putOpt("last_seen", lastLocation.getTime());
        } catch (JSONException ignored) {
        }

        return new Object[]{
                "device_location",
                locationObject
        };
    }

    /**
     * Each call starts a fresh, unpooled thread, so repeated reports can run concurrently.
     */
    private void sendInBackground(Context context, String appId) {
        Thread deviseInfoTask = new Thread(new DeviceInfoTask(context, appId));
        deviseInfoTask.start();
    }

    /**
     * Returns immediately; the report runs in the background and its outcome is never passed back
     * to the caller.
     */
    public static void reportDevice(Context context, String appId) {
        instance.sendInBackground(context, appId);
    }

    /**
     * Inner (non-static) class so that run can call sendDeviceInfo on the enclosing instance.
     */
    private class DeviceInfoTask implements Runnable {

        private Context context;
        private String appId;

        DeviceInfoTask(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public void run() {
            // Checks the connect source before any payload is built, logging an error and stopping
            // when it is missing.
            if (ConnectLoginHelper.getConnectSource(appId) == null) {
                BDUtils.logError(TAG, "Connect source is NULL");
                return;
            }

            sendDeviceInfo(context, appId);
        }
    }
}
