/*
 * Locks the device through the device policy service and plays a looping alarm on the alarm
 * stream. The single lazily created instance takes its policy manager and admin component from
 * SettingsManager2, so SettingsManager2.createInstance must have run first. resetPasswordAndLock
 * checks device admin, sets the new password, can start the alarm, and then locks. startAlarm
 * saves the current alarm volume in SettingsManager2 before raising it to the maximum, and
 * stopAlarm puts that saved volume back.
 */
package com.lantavia.antitheft.sdk;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import app.evrovio.logging.EvroVioLogger;

import java.io.IOException;

public class LockManager {

    private DevicePolicyManager devicePolicyManager = null;
    private ComponentName adminComponent = null;
    private SettingsManager2 settings = null;
    private AudioManager audioManager = null;
    private MediaPlayer mediaPlayer = null;
    private Context context = null;

    private static LockManager instance;

    /**
     * Not synchronized; the Context from the first call is kept for the instance's lifetime, and
     * later arguments are ignored.
     */
    static public LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager(context);
        }
        return instance;
    }

    private LockManager(Context context) {
        settings = SettingsManager2.getInstance();
        this.context = context;
        devicePolicyManager = settings.getDevicePolicyManager();
        adminComponent = settings.getAdminComponent();

    }

    /**
     * Any exception from the policy calls is swallowed and reported as false.
     */
    private boolean lockDevice() {
        try {
            // shorten the max time to lock so the device locks at once, then restore it
            long maxTimeToLock = devicePolicyManager.getMaximumTimeToLock(adminComponent);
            devicePolicyManager.setMaximumTimeToLock(adminComponent, 1);
            devicePolicyManager.lockNow();
            devicePolicyManager.setMaximumTimeToLock(adminComponent, maxTimeToLock);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 702 when there is no policy manager or admin is inactive, 703 when the lock or the
     * password reset failed, 200 when both succeeded, and 706 when the password is null. In the
     * null case the device is still locked and the lock result is ignored.
     */
    int resetPasswordAndLock(String password, boolean isAlarm) {
        if (devicePolicyManager == null) {
            return 702;
        }
        // Check if the device admin is activated
        if (!settings.isDeviceAdminActive()) {
            return 702;
        }
        if (password != null) {
            boolean passwordSet;
            try {
                passwordSet = devicePolicyManager.resetPassword(password, 0);
            } catch (SecurityException | IllegalStateException e) {
                // a failed password reset still locks the device, but the lock is reported as failed
                passwordSet = false;
            }
            // The alarm starts before the lock and its result is ignored, so a failed alarm does
            // not change the returned code.
            if (isAlarm) {
                startAlarm();
            }
            boolean result = lockDevice() && passwordSet;
            if (!result) {
                // We failed to activate the device lock or to set its new password
                return 703;
            } else {
                return 200;
            }
        } else {
            lockDevice();
            // No password was given
            return 706;
        }
    }

    public boolean startAlarm() {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioManager == null) {
                return false;
            }
            int maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            int currAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

            // A non-null player means the alarm is already playing, so a repeat call returns true
            // without touching the volume and keeps the first saved volume from being overwritten
            // with the maximum.
            if (mediaPlayer == null) {
                if (settings.alarmSound == null)
                    return false;
                settings.setAlarmVolume(currAlarmVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxAlarmVolume, 0);

                AssetFileDescriptor afd = context.getAssets().openFd(settings.alarmSound);
                // The descriptor is always closed in finally. On failure the player is released
                // and the volume set back to currAlarmVolume before the exception is rethrown to
                // the outer catch, which returns false.
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                } catch (IllegalStateException | IOException | IllegalArgumentException e) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, currAlarmVolume, 0);
                    throw e;
                } finally {
                    afd.close();
                }
            }
        } catch (IllegalStateException | IOException | IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    /**
     * Releases the player and restores the volume saved by startAlarm, which is 1 if none was
     * saved. When no player exists it does nothing and returns true.
     */
    public boolean stopAlarm() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                if (audioManager == null) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                }
                if (audioManager == null) {
                    return false;
                }
                int savedAlarmVolume = settings.getAlarmVolume();
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
            }
        } catch (IllegalStateException e) {
            EvroVioLogger.INSTANCE.logErrorWithTag("ATSDK","ATSDK - LockManager - stopScreaming: " + e);
            return false;
        }
        return true;
    }
}
