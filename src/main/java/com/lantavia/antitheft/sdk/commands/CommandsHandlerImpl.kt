/*
 * Routes antitheft commands to AntitheftManager and LockManager and answers each through the
 * command's own callback, and links the feature's receivers and listeners to module events.
 * sendAntitheftCommand picks a handler by command subtype. Most handlers call one manager setter
 * or getter, wrap the result in a Success response, log it on the command, then call back. Wiring
 * starts in registerModulesListener. After that, the private modules listener reacts to changes in
 * the feature set by switching receivers through registerOrUnregisterReceivers and saving the new
 * state. mAntitheftStateChangeListener is shared by the register and unregister pair, so a
 * repeated registration adds no second listener.
 */
package com.lantavia.antitheft.sdk.commands

import com.lantavia.antitheft.sdk.AntitheftManager
import com.lantavia.antitheft.sdk.LockManager
import com.lantavia.antitheft.sdk.commands.ANTITHEFT.*
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.EvroVioSettings
import com.lantavia.evrovio.sdk.core.ModulesManager
import app.events2.EventDispatcher
import app.evrovio.logging.EvroVioLogger

/**
 * Because this is an object, its listener field and init flag are process-wide and shared by every
 * caller.
 */
internal object CommandsHandlerImpl : CommandsHandler {

    private const val TAG = "AntitheftCmdHandler"

    /**
     * Non-null while this object's state listener is attached to AntitheftManager. The register
     * and unregister methods test it so they never add or remove the listener twice.
     */
    var mAntitheftStateChangeListener: AntitheftManager.StateListener? = null

    /**
     * Only registerModulesListener sets this, and only to true. The private setter leaves outside
     * code able to read it but not change it.
     */
    var isModuleInitialized = false
        private set

    /**
     * The flag is set only after the listener is registered and AntitheftManager is initialized,
     * so if either call throws it stays false.
     */
    fun registerModulesListener() {
        ModulesManager.registerListener(mModulesListener)
        AntitheftManager.initialize()
        isModuleInitialized = true
    }

    fun registerOnStateChangeEvent() {
        if (mAntitheftStateChangeListener == null) {
            // Forwards each StateChangeReason from AntitheftManager as an EVT_ON_STATE_CHANGE
            // event through EventDispatcher.
            mAntitheftStateChangeListener = AntitheftManager.StateListener { reason ->
                EventDispatcher.dispatch(EVT_ON_STATE_CHANGE(reason))
            }
            AntitheftManager.getInstance().addStateListener(mAntitheftStateChangeListener)
        }
    }

    fun unregisterOnStateChangeEvent() {
        if (mAntitheftStateChangeListener != null) {
            AntitheftManager.getInstance().removeStateListener(mAntitheftStateChangeListener)
            // Clearing the field lets a later registerOnStateChangeEvent attach a fresh listener.
            mAntitheftStateChangeListener = null
        }
    }

    /**
     * A true state turns on the antitheft background work and a false state turns it off. The off
     * branch undoes each step of the on branch except initPhotoManager, which has no counterpart
     * here.
     */
    fun registerOrUnregisterReceivers(state: Boolean) {
        val antitheftManager = AntitheftManager.getInstance()

        if (state) {
            AntitheftManager.initPhotoManager()
            registerOnStateChangeEvent()
            antitheftManager.initPushRegistration()
            antitheftManager.scheduleDailyTask()
            AntitheftManager.registerCommandReceiver()
            antitheftManager.registerBatteryReceiver()
        } else {
            unregisterOnStateChangeEvent()
            antitheftManager.releasePushClient()
            antitheftManager.cancelDailyTask()
            AntitheftManager.unregisterCommandReceiver()
            antitheftManager.unregisterBatteryReceiver()
        }
    }

    /**
     * Dispatch is on the runtime subtype of the command. A subtype that matches no branch falls
     * into the empty else, so its callback is never invoked.
     */
    fun sendAntitheftCommand(cmd: ANTITHEFT<*>) {
        when (cmd) {
            is CMD_ENABLE_DEVICE_ADMIN -> sendEnableDeviceAdminCommand(cmd)
            is CMD_DISABLE_DEVICE_ADMIN -> sendDisableDeviceAdminCommand(cmd)
            is CMD_GET_DEVICE_ADMIN_STATE -> sendGetDeviceAdminStateCommand(cmd)
            is CMD_GET_MISSING_PERMISSIONS -> sendGetMissingPermissionsCommand(cmd)
            is CMD_IS_DEVICE_LOCK_SCREEN_SET -> sendIsDeviceLockScreenSetCommand(cmd)
            is CMD_IS_LOCATE_ENABLED -> sendIsLocateEnabledCommand(cmd)
            is CMD_IS_LOCATION_ENABLED -> sendIsLocationEnabledCommand(cmd)
            is CMD_IS_LOCK_ENABLED -> sendIsLockEnabledCommand(cmd)
            is CMD_IS_WIPE_ENABLED -> sendIsWipeEnabledCommand(cmd)
            is CMD_NEED_PERMISSIONS -> sendNeedPermissionsCommand(cmd)
            is CMD_SAVE_LOCATE_STATE -> sendSaveLocateStateCommand(cmd)
            is CMD_SAVE_LOCK_STATE -> sendSaveLockStateCommand(cmd)
            is CMD_SAVE_WIPE_STATE -> sendSaveWipeStateCommand(cmd)
            is CMD_SET_SCREAM_SOUND_FILE_NAME -> sendSetScreamSoundFileNameCommand(cmd)
            is CMD_SET_SNAP_PHOTO_STATUS -> sendSetSnapPhotoStatus(cmd)
            is CMD_GET_SNAP_PHOTO_STATUS -> sendGetSnapPhotoStatus(cmd)
            is CMD_SET_UPLOAD_PHOTOS_STATUS -> sendSetUploadPhotoStatus(cmd)
            is CMD_GET_UPLOAD_PHOTOS_STATUS -> sendGetUploadPhotoStatus(cmd)
            is CMD_GET_ALL_SAVED_PHOTOS -> sendGetAllSavedPhotos(cmd)
            is CMD_DELETE_SAVED_PHOTO -> sendDeleteSavedPhoto(cmd)
            is CMD_START_ALERT_SOUND -> sendStartAlertSound(cmd)
            is CMD_STOP_ALERT_SOUND -> sendStopAlertSound(cmd)
            else -> {}
        }
    }

    /**
     * Reports success as soon as the activity is attached, without waiting for any outcome from
     * that activity.
     */
    override fun sendEnableDeviceAdminCommand(cmd: CMD_ENABLE_DEVICE_ADMIN) {
        AntitheftManager.getInstance().attachActivity(cmd.activity)
        val success = EvroVioResponse.Success(Unit)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendDisableDeviceAdminCommand(cmd: CMD_DISABLE_DEVICE_ADMIN) {
        AntitheftManager.getInstance().releaseState()
        val success = EvroVioResponse.Success(Unit)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendGetDeviceAdminStateCommand(cmd: CMD_GET_DEVICE_ADMIN_STATE) {
        // isEnabled is read at call time, so the callback receives a snapshot rather than a live
        // value.
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().isEnabled)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendSetScreamSoundFileNameCommand(cmd: CMD_SET_SCREAM_SOUND_FILE_NAME) {
        AntitheftManager.getInstance().setSoundName(cmd.assetsFileName)
        val success = EvroVioResponse.Success(Unit)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendIsLocateEnabledCommand(cmd: CMD_IS_LOCATE_ENABLED) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().isAccountRegistered)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendIsLockEnabledCommand(cmd: CMD_IS_LOCK_ENABLED) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().isCloudSessionActive)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendIsWipeEnabledCommand(cmd: CMD_IS_WIPE_ENABLED) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().isTokenValid)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendIsDeviceLockScreenSetCommand(cmd: CMD_IS_DEVICE_LOCK_SCREEN_SET) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().isDeviceSecured)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendIsLocationEnabledCommand(cmd: CMD_IS_LOCATION_ENABLED) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().isLocationEnabled)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendSaveLocateStateCommand(cmd: CMD_SAVE_LOCATE_STATE) {
        AntitheftManager.getInstance().setLockEnabled(cmd.enabled)
        val success = EvroVioResponse.Success(Unit)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendSaveLockStateCommand(cmd: CMD_SAVE_LOCK_STATE) {
        AntitheftManager.getInstance().setAlarmEnabled(cmd.enabled)
        val success = EvroVioResponse.Success(Unit)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendSaveWipeStateCommand(cmd: CMD_SAVE_WIPE_STATE) {
        AntitheftManager.getInstance().setWipeEnabled(cmd.enabled)
        val success = EvroVioResponse.Success(Unit)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendNeedPermissionsCommand(cmd: CMD_NEED_PERMISSIONS) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().isDeviceRegistered)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendGetMissingPermissionsCommand(cmd: CMD_GET_MISSING_PERMISSIONS) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().accountList)
        cmd.log(success)
        cmd.callback(success)
    }

    /**
     * For example, if setPhotoCaptureEnabled(true) returns 3, the caller gets a Feature error
     * carrying MissingCameraPermission. Any other return code, such as 0 or 1, is reported as
     * success.
     */
    override fun sendSetSnapPhotoStatus(cmd: CMD_SET_SNAP_PHOTO_STATUS) {
        // 2: camera hardware not available, 3: camera permission missing
        val response = when (AntitheftManager.getInstance().setPhotoCaptureEnabled(cmd.enabled)) {
            2 -> EvroVioResponse.Error(
                    EvroVioResponseError.Feature(
                            AntitheftError.SnapPhotoError.HardwareNotAvailable
                    )
            )
            3 -> EvroVioResponse.Error(
                    EvroVioResponseError.Feature(
                            AntitheftError.SnapPhotoError.MissingCameraPermission
                    )
            )
            else -> EvroVioResponse.Success(Unit)
        }
        // In this handler, error responses are logged as well as passed to the callback.
        cmd.log(response)
        cmd.callback(response)
    }

    override fun sendGetSnapPhotoStatus(cmd: CMD_GET_SNAP_PHOTO_STATUS) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().isPhotoCaptureActive)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendSetUploadPhotoStatus(cmd: CMD_SET_UPLOAD_PHOTOS_STATUS) {
        AntitheftManager.getInstance().setPhotoUpload(cmd.enabled)
        val success = EvroVioResponse.Success(Unit)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendGetUploadPhotoStatus(cmd: CMD_GET_UPLOAD_PHOTOS_STATUS) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().isPhotoUploadEnabled)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendGetAllSavedPhotos(cmd: CMD_GET_ALL_SAVED_PHOTOS) {
        val success = EvroVioResponse.Success(AntitheftManager.getInstance().savedPhotos)
        cmd.log(success)
        cmd.callback(success)
    }

    override fun sendDeleteSavedPhoto(cmd: CMD_DELETE_SAVED_PHOTO) {
        AntitheftManager.getInstance().deletePhoto(cmd.fileName)
        val success = EvroVioResponse.Success(Unit)
        cmd.log(success)
        cmd.callback(success)
    }

    /**
     * Needs the app context from EvroVioProvider to obtain LockManager. Without it, the caller
     * gets an InvalidConfiguration.Context error and nothing is logged.
     */
    override fun sendStartAlertSound(cmd: CMD_START_ALERT_SOUND) {
        val context = EvroVioProvider.context
        if (context == null) {
            cmd.callback(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context))
            return
        }

        // The boolean from startAlarm decides between Success and a StartAlertSoundError feature
        // error. Only the success path is logged.
        if (LockManager.getInstance(context).startAlarm()) {
            val success = EvroVioResponse.Success(Unit)
            cmd.log(success)
            cmd.callback(success)
        } else {
            cmd.callback(
                    EvroVioResponse.Error(
                            EvroVioResponseError.Feature(AntitheftError.StartAlertSoundError)
                    )
            )
        }
    }

    /**
     * Works like sendStartAlertSound, using stopAlarm and StopAlertSoundError, with the same early
     * error when the context is missing.
     */
    override fun sendStopAlertSound(cmd: CMD_STOP_ALERT_SOUND) {
        val context = EvroVioProvider.context
        if (context == null) {
            cmd.callback(EvroVioResponse.Error(EvroVioResponseError.InvalidConfiguration.Context))
            return
        }

        if (LockManager.getInstance(context).stopAlarm()) {
            val success = EvroVioResponse.Success(Unit)
            cmd.log(success)
            cmd.callback(success)
        } else {
            cmd.callback(
                    EvroVioResponse.Error(
                            EvroVioResponseError.Feature(AntitheftError.StopAlertSoundError)
                    )
            )
        }
    }

    /**
     * Callbacks that ModulesManager invokes on this SDK. In this code the listener is registered
     * only through registerModulesListener.
     */
    private val mModulesListener = object : ModulesManager.ModuleListener {

        override fun eventReceived(data: Any) {
            EvroVioLogger.logDebugWithTag(TAG, "[AT-SDK] Received event: $data")
            // Only a SwitchContextComplete event stops antitheft. Every other event is logged and
            // ignored.
            if (data is ModulesManager.ModulesEvent.SwitchContextComplete) {
                EvroVioLogger.logDebugWithTag(TAG, "[AT-SDK] Will clear AT Settings!")
                AntitheftManager.getInstance().stopAntitheft()
            } else {
                EvroVioLogger.logDebugWithTag(TAG, "[AT-SDK] Event is ignored!")
            }
        }

        // Acts only when the presence of the "antitheft" feature differs from the stored state.
        // For example, with a stored false and features {"antitheft"}, the check yields true, so
        // receivers are registered, true is saved and the init thread starts. A second identical
        // update then compares true with true and does nothing.
        override fun onFeaturesUpdated(features: Set<String>) {
            val antitheftActivated = features.contains("antitheft")
            if (antitheftActivated != EvroVioSettings.getAntitheftState()) {
                // Receivers are switched before the new state is saved. If switching throws, the
                // stored state keeps its old value and the next update runs the change again.
                registerOrUnregisterReceivers(antitheftActivated)
                EvroVioSettings.setAntitheftState(antitheftActivated)
                // startInitThread runs on both transitions, when antitheft is turned on and when
                // it is turned off.
                AntitheftManager.getInstance().startInitThread()
            }
        }

        override fun dispose() {
            // The guard keeps dispose from being called on an AntitheftManager that was never
            // initialized.
            if (AntitheftManager.isInitialized()) {
                AntitheftManager.dispose(false)
            }
        }

        override fun getSdkVersion(): String {
            return "AntitheftSDK: 2.1.80"
        }
    }
}
