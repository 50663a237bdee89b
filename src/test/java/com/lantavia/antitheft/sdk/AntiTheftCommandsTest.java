package com.lantavia.antitheft.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.location.LocationManager;
import android.media.AudioManager;

import com.bd.android.shared.sphoto.CameraXPreview;
import com.lantavia.antitheft.sdk.commands.ANTITHEFT;
import com.lantavia.antitheft.sdk.commands.AntitheftError;
import com.lantavia.antitheft.sdk.commands.CommandsHandlerImpl;
import com.lantavia.evrovio.sdk.core.EvroVioResponse;
import com.lantavia.evrovio.sdk.core.EvroVioResponseError;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The anti-theft commands as the SDK's command handler runs them once the subscription check has
 * let them through (AntitheftModule registers it when the SDK is initialised on "evrovio"; the
 * cloud stand-in sells no subscription, so the channel itself refuses them).
 */
@RunWith(RobolectricTestRunner.class)
public class AntiTheftCommandsTest {
    private AntiTheftHost host;
    private Context context;

    @Before
    public void setUp() throws Exception {
        host = AntiTheftHost.signedIn();
        AntiTheftHost.subscribeToAntiTheft();
        context = host.context;
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    /** Sends the command built around the callback and returns what the callback got. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static EvroVioResponse<?, ?> send(Function<Function1, ANTITHEFT> command) {
        AtomicReference<EvroVioResponse<?, ?>> answer = new AtomicReference<>();
        Function1 callback = response -> {
            answer.set((EvroVioResponse<?, ?>) response);
            return Unit.INSTANCE;
        };
        CommandsHandlerImpl.INSTANCE.sendAntitheftCommand(command.apply(callback));
        assertTrue("answered", answer.get() != null);
        return answer.get();
    }

    private static Object value(EvroVioResponse<?, ?> response) {
        assertTrue(response instanceof EvroVioResponse.Error ? ((EvroVioResponse.Error<?>) response).getError().toString() : "",
                response instanceof EvroVioResponse.Success);
        return ((EvroVioResponse.Success<?>) response).getResponse();
    }

    private static Object featureError(EvroVioResponse<?, ?> response) {
        EvroVioResponseError<?> error = ((EvroVioResponse.Error<?>) response).getError();
        return ((EvroVioResponseError.Feature<?>) error).getError();
    }

    @Test
    public void switchesDeviceAdminAndPermissions() {
        assertEquals(true, value(send(ANTITHEFT.CMD_IS_LOCK_ENABLED::new)));
        value(send(callback -> new ANTITHEFT.CMD_SAVE_LOCK_STATE(false, callback)));
        assertEquals(false, value(send(ANTITHEFT.CMD_IS_LOCK_ENABLED::new)));
        assertEquals(true, value(send(ANTITHEFT.CMD_IS_LOCATE_ENABLED::new)));
        value(send(callback -> new ANTITHEFT.CMD_SAVE_LOCATE_STATE(false, callback)));
        assertEquals(false, value(send(ANTITHEFT.CMD_IS_LOCATE_ENABLED::new)));
        value(send(callback -> new ANTITHEFT.CMD_SAVE_WIPE_STATE(false, callback)));
        assertEquals(false, value(send(ANTITHEFT.CMD_IS_WIPE_ENABLED::new)));
        // each switch is its own: wipe on again leaves lock and locate off
        value(send(callback -> new ANTITHEFT.CMD_SAVE_WIPE_STATE(true, callback)));
        assertEquals(true, value(send(ANTITHEFT.CMD_IS_WIPE_ENABLED::new)));
        assertEquals(false, value(send(ANTITHEFT.CMD_IS_LOCK_ENABLED::new)));

        ComponentName admin = new ComponentName(context, DeviceAdminStatusReceiver.class);
        assertEquals(false, value(send(ANTITHEFT.CMD_GET_DEVICE_ADMIN_STATE::new)));
        value(send(callback -> new ANTITHEFT.CMD_ENABLE_DEVICE_ADMIN(host.app.get(), callback)));
        Intent request = shadowOf(host.app.get()).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        assertEquals(true, value(send(ANTITHEFT.CMD_GET_DEVICE_ADMIN_STATE::new)));

        assertEquals(false, value(send(ANTITHEFT.CMD_IS_DEVICE_LOCK_SCREEN_SET::new)));
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        assertEquals(true, value(send(ANTITHEFT.CMD_IS_DEVICE_LOCK_SCREEN_SET::new)));

        assertEquals(true, value(send(ANTITHEFT.CMD_NEED_PERMISSIONS::new)));
        assertEquals(3, ((List<?>) value(send(ANTITHEFT.CMD_GET_MISSING_PERMISSIONS::new))).size());
        shadowOf(host.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertEquals(false, value(send(ANTITHEFT.CMD_NEED_PERMISSIONS::new)));
        assertTrue(((List<?>) value(send(ANTITHEFT.CMD_GET_MISSING_PERMISSIONS::new))).isEmpty());

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(false, value(send(ANTITHEFT.CMD_IS_LOCATION_ENABLED::new)));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(true, value(send(ANTITHEFT.CMD_IS_LOCATION_ENABLED::new)));
    }

    @Test
    public void alarmSoundsAtFullVolumeAndStops() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);

        value(send(callback -> new ANTITHEFT.CMD_SET_SCREAM_SOUND_FILE_NAME("beep.mp3", callback)));
        value(send(ANTITHEFT.CMD_START_ALERT_SOUND::new));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        value(send(ANTITHEFT.CMD_STOP_ALERT_SOUND::new));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // a sound the app does not hold cannot be played
        value(send(callback -> new ANTITHEFT.CMD_SET_SCREAM_SOUND_FILE_NAME("missing.mp3", callback)));
        assertEquals(AntitheftError.StartAlertSoundError.INSTANCE, featureError(send(ANTITHEFT.CMD_START_ALERT_SOUND::new)));
    }

    @Test
    public void snapPhotoNeedsAFrontCameraAndItsPermission() {
        assertEquals(false, value(send(ANTITHEFT.CMD_GET_SNAP_PHOTO_STATUS::new)));
        assertEquals(AntitheftError.SnapPhotoError.HardwareNotAvailable.INSTANCE,
                featureError(send(callback -> new ANTITHEFT.CMD_SET_SNAP_PHOTO_STATUS(true, callback))));

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        assertEquals(AntitheftError.SnapPhotoError.MissingCameraPermission.INSTANCE,
                featureError(send(callback -> new ANTITHEFT.CMD_SET_SNAP_PHOTO_STATUS(true, callback))));
        shadowOf(host.context).grantPermissions(Manifest.permission.CAMERA);
        value(send(callback -> new ANTITHEFT.CMD_SET_SNAP_PHOTO_STATUS(true, callback)));
        assertEquals(true, value(send(ANTITHEFT.CMD_GET_SNAP_PHOTO_STATUS::new)));

        assertEquals(false, value(send(ANTITHEFT.CMD_GET_UPLOAD_PHOTOS_STATUS::new)));
        value(send(callback -> new ANTITHEFT.CMD_SET_UPLOAD_PHOTOS_STATUS(true, callback)));
        assertEquals(true, value(send(ANTITHEFT.CMD_GET_UPLOAD_PHOTOS_STATUS::new)));

        assertTrue(((List<?>) value(send(ANTITHEFT.CMD_GET_ALL_SAVED_PHOTOS::new))).isEmpty());
        value(send(callback -> new ANTITHEFT.CMD_DELETE_SAVED_PHOTO("none.jpg", callback)));
    }

    @Test
    public void snapPhotoScreenClosesOnceItsPhotoIsSavedWithUploadOff() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(host.context).grantPermissions(Manifest.permission.CAMERA);
        CameraXPreview screen = Robolectric.buildActivity(CameraXPreview.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((List<?>) value(send(ANTITHEFT.CMD_GET_ALL_SAVED_PHOTOS::new))).size());
        assertTrue("the snap photo screen is closed", screen.isFinishing());
    }
}
