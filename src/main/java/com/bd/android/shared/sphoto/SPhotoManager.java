package com.bd.android.shared.sphoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.core.content.ContextCompat;

import com.bd.android.shared.NotInitializedException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Snap photo of the app lock and anti-theft screens: whether each screen takes photos, how many it
 * keeps, whether they are uploaded, and the saved photos (their files in getDir(), their entries
 * in SPhotoSettingsManager). Created by init(), read through getInstance().
 * Written by part G with the members the anti-theft SDK calls; the capture itself (CameraXPreview,
 * CameraXUtils) belongs to the app lock part.
 */
public class SPhotoManager {

    public enum Screen {
        APPLOCK, ANTITHEFT
    }

    /** The stored photo list of a screen, as Gson reads and writes it. */
    public static final Type SPHOTO_ITEMS_TYPE = new TypeToken<LinkedList<SPhotoData>>() {
    }.getType();

    @SuppressLint("StaticFieldLeak")
    private static SPhotoManager instance;

    private final Context context;
    private final Map<Screen, Integer> maxPhotos = new EnumMap<>(Screen.class);

    private SPhotoManager(Context context, JSONObject connectSource) {
        this.context = context.getApplicationContext();
        SPhotoSettingsManager.initialize(this.context, connectSource);
    }

    /**
     * Each call starts over with the given connect source; the stored settings and photos stay.
     */
    public static synchronized void init(Context context, JSONObject connectSource) {
        instance = new SPhotoManager(context, connectSource);
    }

    public static synchronized SPhotoManager getInstance() {
        if (instance == null) {
            throw new NotInitializedException("SPhotoManager not initialized. Call init() first.");
        }
        return instance;
    }

    /**
     * Clears every snap photo setting and entry and drops the instance.
     */
    public static synchronized void dispose() {
        if (instance != null) {
            SPhotoSettingsManager.getInstance().dispose();
            instance = null;
        }
    }

    /** The folder the photos are saved in. */
    public File getDir() {
        File dir = new File(context.getFilesDir(), "sphoto");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public void setMaxPhotos(Screen screen, int max) {
        maxPhotos.put(screen, max);
    }

    /**
     * Turning snap photo on needs a front camera (else 2) and the camera permission (else 3);
     * 0 when the setting was stored.
     */
    public int setEnabled(Screen screen, boolean enabled) {
        if (enabled && !hasFrontCamera()) {
            return 2;
        }
        if (enabled && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return 3;
        }
        SPhotoSettingsManager.getInstance().setSPhotoEnabled(screen, enabled);
        return 0;
    }

    public boolean isEnabled(Screen screen) {
        return SPhotoSettingsManager.getInstance().getSPhotoEnabled(screen);
    }

    public void setUpload(Boolean enabled) {
        SPhotoSettingsManager.getInstance().setSPhotoUploadEnabled(Boolean.TRUE.equals(enabled));
    }

    public boolean isUploadEnabled() {
        return SPhotoSettingsManager.getInstance().getSPhotoUploadEnabled();
    }

    /** The saved photos of the screen, oldest first. */
    public List<SnapPhotoDetails> getAllSavedPhotos(Screen screen) {
        List<SnapPhotoDetails> photos = new ArrayList<>();
        for (SPhotoData item : SPhotoSettingsManager.getInstance().getSPhotoItems(screen)) {
            photos.add(new SnapPhotoDetails(item.fileName, item.getFile(), item.time, item.packageName, item.appName));
        }
        return photos;
    }

    /** Removes the photo's entry and its file; an unknown name changes nothing. */
    public void deleteSavedPhoto(Screen screen, String fileName) {
        SPhotoSettingsManager settings = SPhotoSettingsManager.getInstance();
        LinkedList<SPhotoData> items = settings.getSPhotoItems(screen);
        for (SPhotoData item : items) {
            if (item.fileName != null && item.fileName.equals(fileName)) {
                items.remove(item);
                item.getFile().delete();
                settings.saveSPhotoItems(screen, items);
                return;
            }
        }
    }

    /** A failed unlock of the device (anti-theft) or of an app (its package name) is counted. */
    public void onFailedAttempt(String packageName) {
        SPhotoSettingsManager.getInstance().incrementFailedAttemptsSPManager();
    }

    /** After a successful unlock the failed attempts count from zero again. */
    public void onPassedLockScreen(Screen screen, String packageName) {
        SPhotoSettingsManager.getInstance().resetUnlockFailedAttemptsSPManager();
    }

    private boolean hasFrontCamera() {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return false;
        }
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            return false;
        }
        return false;
    }
}
