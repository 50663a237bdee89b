package com.bd.android.shared.sphoto;

import static com.bd.android.shared.BDUtils.logDebugDebug;
import static com.bd.android.shared.BDUtils.logDebugError;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cloud2.CloudCommWrapper;
import app.cloud2.CloudFileRequests;
import app.cloud2.CloudResponse;
import time.Clock;

/**
 * Snap photo (intruder photo) management shared by App Lock and Anti-Theft: whether each screen takes
 * photos, the saved photos of each screen (newest first, at most maxPhotos), the failed attempts that
 * open the capture screen, and the upload of the photos to the account.
 */
public class SPhotoManager {
    private static final String DEBUG_TAG = "al-sphoto-" + SPhotoManager.class.getSimpleName();

    public static final Type SPHOTO_ITEMS_TYPE = new TypeToken<LinkedList<SPhotoData>>() {
    }.getType();

    public static final String ACTION_PHOTO_TAKEN = "com.lantavia.applock.sdk.PHOTO_TAKEN";

    public enum Screen {
        APPLOCK, ANTITHEFT
    }

    private static SPhotoManager instance;

    private final Context context;
    private final SPhotoSettingsManager settings;
    private final EnumMap<Screen, Integer> maxPhotos = new EnumMap<>(Screen.class);
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();

    private SPhotoManager(Context context, JSONObject connectSource) {
        this.context = context.getApplicationContext();
        settings = SPhotoSettingsManager.initialize(this.context, connectSource);
        File dir = getDir();
        if (!dir.exists() && !dir.mkdirs()) {
            logDebugError(DEBUG_TAG, "Can't create directory to save images.");
        }
        settings.deleteOldSPhotoItems(dir);
    }

    /**
     * Only the first call builds the manager; connectSource identifies the device to the account when
     * photos are uploaded.
     */
    public static synchronized void init(Context context, JSONObject connectSource) {
        if (instance == null) {
            instance = new SPhotoManager(context, connectSource);
        }
    }

    /** The manager, or null before init. */
    public static SPhotoManager getInstance() {
        return instance;
    }

    /** Forgets the settings and the saved photo list; a later init starts afresh. */
    public static synchronized void dispose() {
        if (instance != null) {
            instance.settings.dispose();
            instance.uploader.shutdown();
            instance = null;
        }
    }

    public File getDir() {
        return new File(context.getFilesDir(), "SnapPhotoPictures");
    }

    public void setMaxPhotos(Screen screen, int max) {
        maxPhotos.put(screen, max);
    }

    private int getMaxPhotos(Screen screen) {
        Integer max = maxPhotos.get(screen);
        return max != null ? max : 3;
    }

    public boolean hasFrontCamera() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isEnabled(Screen screen) {
        return settings.getSPhotoEnabled(screen);
    }

    /**
     * Turning photos on needs a front camera (else 2) and the camera permission (else 3); turning them
     * off always succeeds. 0 means the setting was stored.
     */
    public int setEnabled(Screen screen, boolean enabled) {
        if (enabled) {
            if (!hasFrontCamera()) {
                return 2;
            }
            if (!hasCameraPermission()) {
                return 3;
            }
        }
        settings.setSPhotoEnabled(screen, enabled);
        return 0;
    }

    public boolean isUploadEnabled() {
        return settings.getSPhotoUploadEnabled();
    }

    public void setUpload(boolean enabled) {
        settings.setSPhotoUploadEnabled(enabled);
    }

    /** The saved photos of a screen whose files are still on disk, newest first. */
    public List<SnapPhotoDetails> getAllSavedPhotos(Screen screen) {
        List<SnapPhotoDetails> result = new ArrayList<>();
        for (SPhotoData item : settings.getSPhotoItems(screen)) {
            File file = item.getFile();
            if (file.exists()) {
                result.add(new SnapPhotoDetails(item.fileName, file, item.time, item.packageName, item.appName));
            }
        }
        return result;
    }

    /** Drops the photo of that file name from the screen's list and deletes its file. */
    public synchronized void deleteSavedPhoto(Screen screen, String fileName) {
        LinkedList<SPhotoData> items = settings.getSPhotoItems(screen);
        Iterator<SPhotoData> it = items.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            SPhotoData item = it.next();
            if (TextUtils.equals(item.fileName, fileName)) {
                item.getFile().delete();
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            settings.saveSPhotoItems(screen, items);
        }
    }

    /**
     * A new photo record for the app in front (null for the device lock screen): file name from the
     * time, the app's label.
     */
    public SPhotoData createPhotoMetadata(String packageName) {
        SPhotoData data = new SPhotoData();
        data.time = Clock.now();
        data.fileName = "snaphoto-" + data.time + ".jpg";
        data.packageName = packageName;
        if (packageName != null) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            data.appName = info != null ? pm.getApplicationLabel(info).toString() : "(unknown)";
        }
        data.showNotification = true;
        return data;
    }

    /**
     * Records a taken photo first in its screen's list (App Lock when it belongs to an app), dropping
     * the oldest past the screen's maximum, and tells App Lock a photo was taken.
     */
    public synchronized void savePhotoMetadata(SPhotoData data) {
        Screen screen = data.packageName != null ? Screen.APPLOCK : Screen.ANTITHEFT;
        LinkedList<SPhotoData> items = settings.getSPhotoItems(screen);
        boolean update = false;
        for (SPhotoData item : items) {
            if (TextUtils.equals(item.fileName, data.fileName)) {
                item.uploaded = data.uploaded;
                update = true;
            }
        }
        if (!update) {
            while (items.size() >= getMaxPhotos(screen) && !items.isEmpty()) {
                items.removeLast().getFile().delete();
            }
            items.addFirst(data);
        }
        settings.saveSPhotoItems(screen, items);
        if (update) {
            return;
        }
        settings.setSPhotoNewEvent(true);
        settings.setSPhotoFocusEvent(true);
        if (screen == Screen.APPLOCK) {
            try {
                JSONObject details = new JSONObject();
                details.put("file_name", data.fileName);
                details.put("file", data.getFile().getAbsolutePath());
                details.put("app_name", data.appName);
                details.put("package_name", data.packageName);
                details.put("time", String.valueOf(data.time));
                Intent intent = new Intent(ACTION_PHOTO_TAKEN);
                intent.putExtra("photo_details", details.toString());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } catch (JSONException e) {
                logDebugError(DEBUG_TAG, "photo details: " + e.getMessage());
            }
        }
    }

    /**
     * Counts a failed unlock; the third one opens the capture screen for that app (null: the device)
     * and starts the count again.
     */
    public void onFailedAttempt(String packageName) {
        settings.incrementFailedAttemptsSPManager();
        if (settings.getUnlockFailedAttemptsSPManager() >= 3) {
            Intent intent = new Intent(context, CameraXPreview.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("package_name", packageName);
            context.startActivity(intent);
            settings.resetUnlockFailedAttemptsSPManager();
        }
    }

    /** The lock was passed: the failed attempts start again and the screen's photos are seen. */
    public void onPassedLockScreen(Screen screen, String packageName) {
        settings.resetUnlockFailedAttemptsSPManager();
        String appName = null;
        if (packageName != null) {
            try {
                PackageManager pm = context.getPackageManager();
                appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException ignored) {
                appName = "(unknown)";
            }
        }
        settings.updateShowNotificationSPhotoItems(screen, appName);
    }

    /** Marks the photo uploaded only while it is still in its screen's list. */
    private synchronized void markPhotoUploaded(SPhotoData data) {
        Screen screen = data.packageName != null ? Screen.APPLOCK : Screen.ANTITHEFT;
        LinkedList<SPhotoData> items = settings.getSPhotoItems(screen);
        for (SPhotoData item : items) {
            if (TextUtils.equals(item.fileName, data.fileName)) {
                item.uploaded = true;
                settings.saveSPhotoItems(screen, items);
                return;
            }
        }
    }

    /**
     * Uploads the photo in the background: the file to the file service, then its id to the account
     * (send_pic_info). Only a status 0 answer marks the photo uploaded.
     */
    public void uploadPhoto(SPhotoData data) {
        uploader.execute(() -> {
            JSONObject source = SPhotoSettingsManager.getSource();
            CloudResponse response = CloudFileRequests.uploadFile("snap-photo", data.getFile(), source);
            if (response == null || response.getStatusCode() != 200 || response.getJsonObject() == null) {
                logDebugError(DEBUG_TAG, "Photo upload failed");
                return;
            }
            String fileUid = response.getJsonObject().optString("file_uid");
            if (TextUtils.isEmpty(fileUid) || source == null) {
                return;
            }
            try {
                JSONObject params = new JSONObject();
                params.put("katastif_id", fileUid);
                params.put("timestamp", data.time / 1000);
                if (data.appName != null) {
                    params.put("event_type", "app");
                    params.put("app_name", data.appName);
                } else {
                    params.put("event_type", "device");
                }
                response = new CloudCommWrapper().sendJsonRpc("connect/antitheft_mgmt", "send_pic_info", params, source);
                JSONObject result = response != null && response.getStatusCode() == 200 ? response.getResultObject() : null;
                if (result != null && "0".equals(result.optString("status"))) {
                    logDebugDebug(DEBUG_TAG, "Photo info sent");
                    data.uploaded = true;
                    markPhotoUploaded(data);
                }
            } catch (JSONException e) {
                logDebugError(DEBUG_TAG, "Upload photo error: " + e.getMessage());
            }
        });
    }
}
