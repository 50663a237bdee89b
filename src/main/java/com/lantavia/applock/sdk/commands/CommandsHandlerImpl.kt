/*
 * Routes app-lock commands from the SDK's command layer to the shared AppLockManager instance and
 * reports each outcome through the command's own callback. initAppLock must run first: it
 * registers the module listener, creates the manager and builds the trusted-Wi-Fi helper from the
 * provider context. Each command then enters through sendAppLockCommand, which picks a handler by
 * the command's runtime type. Handlers log the response and, after most setters, ask the manager
 * to refresh its lock state before the callback runs. Separately, feature updates from
 * ModulesManager start or stop the background monitors whenever the "applock" feature flag
 * changes.
 */
package com.lantavia.applock.sdk.commands

import android.annotation.SuppressLint
import app.lock2.AppLockManager
import com.lantavia.evrovio.sdk.core.EvroVioProvider
import com.lantavia.evrovio.sdk.core.EvroVioResponse
import com.lantavia.evrovio.sdk.core.EvroVioResponseError
import com.lantavia.evrovio.sdk.core.EvroVioSettings
import com.lantavia.evrovio.sdk.core.ModulesManager
import app.trust.TrustedWifiMerger
import time.Clock

/**
 * [CommandsHandler] implementation.
 */
internal object CommandsHandlerImpl : CommandsHandler {
    /**
     * Set to true at the end of initAppLock whether or not a context was available, so it records
     * that initialisation ran, not that the manager or merger exist.
     */
    private var isModuleInitialized = false

    /**
     * The merger is built from the provider context and held by this process-wide object, so the
     * lint warning about a static context reference is suppressed. It is assigned only when
     * initAppLock finds a non-null context, and registerOrUnregisterListeners reads it afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var trustedWifiMerger: TrustedWifiMerger

    /**
     * Read-only view of the private flag, so callers can check whether initAppLock has run.
     */
    fun isModuleInitialized() = isModuleInitialized

    /**
     * Registered with ModulesManager in initAppLock. From then on the SDK drives disposal and
     * feature toggling through this object.
     */
    private val mModuleListener = object : ModulesManager.ModuleListener {
        override fun dispose() {
            // Disposes only when an instance exists, so a dispose that arrives before initAppLock
            // created the manager does nothing. The false argument is passed through unchanged.
            if (AppLockManager.isInitialized()) {
                AppLockManager.requireInstance().dispose(false)
            }
        }

        // The app-lock state is on exactly when the feature set contains "applock". For example,
        // {"applock"} while the stored state is false stores true and starts the monitors; a later
        // empty set stores false and stops them.
        override fun onFeaturesUpdated(features: Set<String>) {
            val state = features.contains("applock")

            with(EvroVioSettings) {
                // Comparing with the persisted EvroVioSettings.appLockState makes repeated updates
                // with the same result do nothing, so monitors are not started or stopped twice.
                if (state != appLockState) {
                    appLockState = state
                    registerOrUnregisterListeners(state)
                }
            }
        }

        // Fixed string reported to ModulesManager. It is not read from build configuration.
        override fun getSdkVersion(): String = "AppLockSDK: 2.1.103"
    }

    /**
     * Must be called before any command is sent. Without it, the handlers' requireInstance calls
     * and the feature listener's use of trustedWifiMerger have nothing to work with.
     */
    fun initAppLock() {
        // The listener is registered before the context is checked, so feature updates can arrive
        // even if no context was found and the merger was never assigned.
        ModulesManager.registerListener(mModuleListener)
        val context = EvroVioProvider.getContext()
        // With a null context, neither the manager instance nor trustedWifiMerger is created here.
        context?.let {
            AppLockManager.getInstance(it)
            trustedWifiMerger = TrustedWifiMerger(it)
        }
        isModuleInitialized = true
    }


    /**
     * Single entry point for commands. The runtime type of cmd selects the handler, and each
     * handler answers through cmd.callback.
     */
    fun sendAppLockCommand(cmd: APP_LOCK<*>) {
        when (cmd) {
            is APP_LOCK.CMD_GET_MISSING_PERMISSIONS -> getMissingPermissions(cmd)
            is APP_LOCK.CMD_SET_PIN -> setPIN(cmd)
            is APP_LOCK.CMD_IS_PIN_SET -> isPINSet(cmd)
            is APP_LOCK.CMD_SET_USE_BIOMETRICS -> setUseBiometrics(cmd)
            is APP_LOCK.CMD_GET_USE_BIOMETRICS -> getUseBiometrics(cmd)
            is APP_LOCK.CMD_SET_SNAP_PHOTO_STATUS -> setSnapPhotoStatus(cmd)
            is APP_LOCK.CMD_GET_SNAP_PHOTO_STATUS -> getSnapPhotoStatus(cmd)
            is APP_LOCK.CMD_SET_UPLOAD_PHOTOS_STATUS -> setUploadPhotosStatus(cmd)
            is APP_LOCK.CMD_GET_UPLOAD_PHOTOS_STATUS -> getUploadPhotosStatus(cmd)
            is APP_LOCK.CMD_GET_ALL_SAVED_PHOTOS -> getAllSavedPhotos(cmd)
            is APP_LOCK.CMD_DELETE_SAVED_PHOTO -> deleteSavedPhoto(cmd)
            is APP_LOCK.CMD_IS_ANY_APP_LOCKED -> isAnyAppLocked(cmd)
            is APP_LOCK.CMD_GET_ALL_APPS -> getAllApps(cmd)
            is APP_LOCK.CMD_LOCK_APP -> lockApp(cmd)
            is APP_LOCK.CMD_UNLOCK_APP -> unlockApp(cmd)
            is APP_LOCK.CMD_SET_LOCK_MODE -> setLockMode(cmd)
            is APP_LOCK.CMD_GET_LOCK_MODE -> getLockMode(cmd)
            is APP_LOCK.CMD_SET_USE_RANDOM_KEYBOARD_STATUS -> setUseRandomKeyboardStatus(cmd)
            is APP_LOCK.CMD_GET_USE_RANDOM_KEYBOARD_STATUS -> getUseRandomKeyboardStatus(cmd)
            is APP_LOCK.CMD_SET_SMART_WIFI_STATUS -> setSmartWifiStatus(cmd)
            is APP_LOCK.CMD_GET_SMART_WIFI_STATUS -> getSmartWifiStatus(cmd)
            is APP_LOCK.CMD_IS_CURRENT_WIFI_TRUSTED -> isCurrentWifiTrusted(cmd)
            is APP_LOCK.CMD_ADD_CURRENT_WIFI_TRUSTED -> addCurrentWifiTrusted(cmd)
            is APP_LOCK.CMD_REMOVE_CURRENT_WIFI_TRUSTED -> removeCurrentWifiTrusted(cmd)
            is APP_LOCK.CMD_GET_CURRENT_WIFI_SSID -> getCurrentWifiSSID(cmd)
            is APP_LOCK.CMD_REMOVE_TRUSTED_WIFI -> removeTrustedWifi(cmd)
            is APP_LOCK.CMD_ADD_TRUSTED_WIFI -> addTrustedWifi(cmd)
            is APP_LOCK.CMD_GET_TRUSTED_WIFIS -> getTrustedWifis(cmd)
            is APP_LOCK.CMD_SET_SMART_BLUETOOTH_STATUS -> setSmartBluetoothStatus(cmd)
            is APP_LOCK.CMD_GET_SMART_BLUETOOTH_STATUS -> getSmartBluetoothStatus(cmd)
            is APP_LOCK.CMD_GET_BLUETOOTH_DEVICES -> getBluetoothDevices(cmd)
            is APP_LOCK.CMD_ADD_TRUSTED_BLUETOOTH_DEVICE -> addTrustedBluetoothDevice(cmd)
            is APP_LOCK.CMD_REMOVE_TRUSTED_BLUETOOTH_DEVICE -> removeTrustedBluetoothDevice(
                cmd
            )
            is APP_LOCK.CMD_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS -> requestIgnoreBatteryOptimizations(
                cmd
            )
        }
    }

    /**
     * Reports the manager's current list of missing permissions as a Success. getBluetoothDevices
     * uses the same list to check for the Bluetooth permission.
     */
    override fun getMissingPermissions(cmd: APP_LOCK.CMD_GET_MISSING_PERMISSIONS) {
        with(cmd) {
            callback(EvroVioResponse.Success(AppLockManager.requireInstance().getMissingPermissions()).also {
                cmd.log(it)
            })
        }
    }

    /**
     * checkPin builds the whole response from pin, so a failure reported by the manager reaches
     * the caller unchanged. The lock state is refreshed whatever the result.
     */
    override fun setPIN(cmd: APP_LOCK.CMD_SET_PIN) {
        with(cmd) {
            // Inside also, logging and the refresh run before callback gets the response. The
            // caller is therefore notified only after the refresh has been requested.
            callback(AppLockManager.requireInstance().checkPin(pin).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    /**
     * Wraps the manager's isPinSaved answer in a Success.
     */
    override fun isPINSet(cmd: APP_LOCK.CMD_IS_PIN_SET) {
        with(cmd) {
            callback(EvroVioResponse.Success(AppLockManager.requireInstance().isPinSaved()).also {
                cmd.log(it)
            })
        }
    }

    /**
     * Shared by the mutating handlers. It passes "restart" to refreshLockState so the manager
     * picks up the changed settings.
     */
    private fun refreshPollingService() {
        (AppLockManager.requireInstance()).refreshLockState("restart")
    }

    /**
     * Passes enabled to enableBiometrics and forwards the response it returns, then refreshes the
     * lock state.
     */
    override fun setUseBiometrics(cmd: APP_LOCK.CMD_SET_USE_BIOMETRICS) {
        with(cmd) {
            callback(AppLockManager.requireInstance().enableBiometrics(enabled).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    /**
     * checkBiometrics supplies the complete response, so it may be a Success or an Error.
     */
    override fun getUseBiometrics(cmd: APP_LOCK.CMD_GET_USE_BIOMETRICS) {
        with(cmd) {
            callback(AppLockManager.requireInstance().checkBiometrics().also {
                cmd.log(it)
            })
        }
    }

    /**
     * Forwards the response of takeSnapPhoto(enabled), then refreshes the lock state.
     */
    override fun setSnapPhotoStatus(cmd: APP_LOCK.CMD_SET_SNAP_PHOTO_STATUS) {
        with(cmd) {
            callback(AppLockManager.requireInstance().takeSnapPhoto(enabled).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    override fun getSnapPhotoStatus(cmd: APP_LOCK.CMD_GET_SNAP_PHOTO_STATUS) {
        with(cmd) {
            callback(
                EvroVioResponse.Success(
                    AppLockManager.requireInstance().isPhotoSnapEnabled()
                ).also {
                    cmd.log(it)
                })
        }
    }

    /**
     * Any return value of setPhotoUpload is ignored, so the caller always receives Success(Unit)
     * once the call returns.
     */
    override fun setUploadPhotosStatus(cmd: APP_LOCK.CMD_SET_UPLOAD_PHOTOS_STATUS) {
        with(cmd) {
            AppLockManager.requireInstance().setPhotoUpload(enabled)
            callback(EvroVioResponse.Success(Unit).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    override fun getUploadPhotosStatus(cmd: APP_LOCK.CMD_GET_UPLOAD_PHOTOS_STATUS) {
        with(cmd) {
            callback(EvroVioResponse.Success(AppLockManager.requireInstance().isPhotoUploadEnabled()).also {
                cmd.log(it)
            })
        }
    }

    /**
     * getPhotos supplies the full response that is forwarded.
     */
    override fun getAllSavedPhotos(cmd: APP_LOCK.CMD_GET_ALL_SAVED_PHOTOS) {
        with(cmd) {
            callback(AppLockManager.requireInstance().getPhotos().also {
                cmd.log(it)
            })
        }
    }

    /**
     * Passes fileName to getSnapPhoto and forwards whatever response it returns. No refresh
     * follows.
     */
    override fun deleteSavedPhoto(cmd: APP_LOCK.CMD_DELETE_SAVED_PHOTO) {
        with(cmd) {
            callback(AppLockManager.requireInstance().getSnapPhoto(fileName).also {
                cmd.log(it)
            })
        }
    }

    /**
     * Reports whether the manager has at least one locked package.
     */
    override fun isAnyAppLocked(cmd: APP_LOCK.CMD_IS_ANY_APP_LOCKED) {
        with(cmd) {
            callback(EvroVioResponse.Success(AppLockManager.requireInstance().hasLockedApps())
                .also {
                    cmd.log(it)
                })
        }
    }

    override fun getAllApps(cmd: APP_LOCK.CMD_GET_ALL_APPS) {
        with(cmd) {
            callback(EvroVioResponse.Success(AppLockManager.requireInstance().getApps()).also {
                cmd.log(it)
            })
        }
    }

    /**
     * Locks packageName, replies with Success(Unit), then refreshes the lock state. unlockApp
     * follows the same order for unlocking.
     */
    override fun lockApp(cmd: APP_LOCK.CMD_LOCK_APP) {
        with(cmd) {
            AppLockManager.requireInstance().lockPackage(packageName)
            callback(EvroVioResponse.Success(Unit).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    override fun unlockApp(cmd: APP_LOCK.CMD_UNLOCK_APP) {
        with(cmd) {
            AppLockManager.requireInstance().unlockPackage(packageName)
            callback(EvroVioResponse.Success(Unit).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    /**
     * lockMode is stored before replying. getLockMode reads it back through getLockMode on the
     * manager.
     */
    override fun setLockMode(cmd: APP_LOCK.CMD_SET_LOCK_MODE) {
        with(cmd) {
            AppLockManager.requireInstance().setLockMode(lockMode)
            callback(EvroVioResponse.Success(Unit).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    override fun getLockMode(cmd: APP_LOCK.CMD_GET_LOCK_MODE) {
        with(cmd) {
            callback(EvroVioResponse.Success(AppLockManager.requireInstance().getLockMode()).also {
                cmd.log(it)
            })
        }
    }

    /**
     * Passes enabled to setUntilScreenLock, always answers Success(Unit) and refreshes the lock
     * state.
     */
    override fun setUseRandomKeyboardStatus(cmd: APP_LOCK.CMD_SET_USE_RANDOM_KEYBOARD_STATUS) {
        with(cmd) {
            AppLockManager.requireInstance().setUntilScreenLock(enabled)
            callback(EvroVioResponse.Success(Unit).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    /**
     * The reported value comes from isTrustedLocationOn.
     */
    override fun getUseRandomKeyboardStatus(cmd: APP_LOCK.CMD_GET_USE_RANDOM_KEYBOARD_STATUS) {
        with(cmd) {
            callback(
                EvroVioResponse.Success(
                    AppLockManager.requireInstance().isTrustedLocationOn()
                ).also {
                    cmd.log(it)
                })
        }
    }

    /**
     * Passes enabled to setScreenLockUnlock. The matching getter below reads isTrustedWifiOn.
     */
    override fun setSmartWifiStatus(cmd: APP_LOCK.CMD_SET_SMART_WIFI_STATUS) {
        with(cmd) {
            AppLockManager.requireInstance().setScreenLockUnlock(enabled)
            callback(EvroVioResponse.Success(Unit).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    override fun getSmartWifiStatus(cmd: APP_LOCK.CMD_GET_SMART_WIFI_STATUS) {
        with(cmd) {
            callback(EvroVioResponse.Success(AppLockManager.requireInstance().isTrustedWifiOn()).also {
                cmd.log(it)
            })
        }
    }

    /**
     * checkSmartUnlock supplies the complete response without a refresh.
     */
    override fun isCurrentWifiTrusted(cmd: APP_LOCK.CMD_IS_CURRENT_WIFI_TRUSTED) {
        with(cmd) {
            callback(AppLockManager.requireInstance().checkSmartUnlock().also {
                cmd.log(it)
            })
        }
    }

    /**
     * Forwards the response of getTrustedStatus and refreshes afterwards. removeCurrentWifiTrusted
     * does the same with getSmartUnlockStatus.
     */
    override fun addCurrentWifiTrusted(cmd: APP_LOCK.CMD_ADD_CURRENT_WIFI_TRUSTED) {
        with(cmd) {
            callback(AppLockManager.requireInstance().getTrustedStatus().also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    override fun removeCurrentWifiTrusted(cmd: APP_LOCK.CMD_REMOVE_CURRENT_WIFI_TRUSTED) {
        with(cmd) {
            callback(AppLockManager.requireInstance().getSmartUnlockStatus().also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    /**
     * Forwards getSmartUnlockToken's response and then refreshes the lock state.
     */
    override fun getCurrentWifiSSID(cmd: APP_LOCK.CMD_GET_CURRENT_WIFI_SSID) {
        with(cmd) {
            callback(AppLockManager.requireInstance().getSmartUnlockToken().also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    /**
     * Passes bssid and ssid, in that order, to setUnlockPin, then always replies Success(Unit).
     */
    override fun removeTrustedWifi(cmd: APP_LOCK.CMD_REMOVE_TRUSTED_WIFI) {
        with(cmd) {
            AppLockManager.requireInstance().setUnlockPin(bssid, ssid)
            callback(EvroVioResponse.Success(Unit).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    /**
     * When wifiInfo is null, both ssid and bssid are passed as null. Clock.now() stamps the entry
     * with the time the command was handled.
     */
    override fun addTrustedWifi(cmd: APP_LOCK.CMD_ADD_TRUSTED_WIFI) {
        with(cmd) {
            AppLockManager.requireInstance()
                .addTrustedWifi(wifiInfo?.ssid, wifiInfo?.bssid, Clock.now())
            callback(EvroVioResponse.Success(Unit).also {
                cmd.log(it)
                // Starts a Wi-Fi scan after logging and before the refresh, so the refresh can see
                // the new entry.
                AppLockManager.requireInstance().startWifiScan()
                refreshPollingService()
            })
        }
    }

    override fun getTrustedWifis(cmd: APP_LOCK.CMD_GET_TRUSTED_WIFIS) {
        with(cmd) {
            callback(
                EvroVioResponse.Success(
                    AppLockManager.requireInstance().getTrustedWifiList()
                ).also {
                    cmd.log(it)
                })
        }
    }

    /**
     * The hardware check comes first. Without Bluetooth unlock support the caller gets
     * BluetoothHardwareNotAvailable, and setSmartUnlock is never called.
     */
    override fun setSmartBluetoothStatus(cmd: APP_LOCK.CMD_SET_SMART_BLUETOOTH_STATUS) {
        with(cmd) {
            if (!AppLockManager.requireInstance().isBluetoothUnlockAvailable()) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.Feature(
                            AppLockError.SmartUnlockError.BluetoothHardwareNotAvailable
                        )
                    ).also {
                        cmd.log(it)
                    })
                return
            }

            // Reached only when Bluetooth unlock is available. enabled is stored and the reply is
            // always Success(Unit).
            AppLockManager.requireInstance().setSmartUnlock(enabled)
            callback(EvroVioResponse.Success(Unit).also {
                cmd.log(it)
                refreshPollingService()
            })
        }
    }

    /**
     * Uses the same hardware check as the setter. Unlike the other getters, this one also
     * refreshes the lock state after a successful read.
     */
    override fun getSmartBluetoothStatus(cmd: APP_LOCK.CMD_GET_SMART_BLUETOOTH_STATUS) {
        with(cmd) {
            if (!AppLockManager.requireInstance().isBluetoothUnlockAvailable()) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.Feature(
                            AppLockError.SmartUnlockError.BluetoothHardwareNotAvailable
                        )
                    ).also {
                        cmd.log(it)
                    }
                )
                return
            }

            callback(
                EvroVioResponse.Success(
                    AppLockManager.requireInstance().isSmartBluetoothEnabled()
                ).also {
                    cmd.log(it)
                    refreshPollingService()
                }
            )
        }
    }

    /**
     * The lint suppression covers the Bluetooth calls. The permission itself is checked at runtime
     * further down through getMissingPermissions.
     */
    @SuppressLint("MissingPermission")
    override fun getBluetoothDevices(cmd: APP_LOCK.CMD_GET_BLUETOOTH_DEVICES) {
        with(cmd) {
            // The checks run in a fixed order: context, hardware, adapter on, permission. The
            // first failure decides the error. For example, hardware present with Bluetooth off
            // gives BluetoothServiceNotAvailable, and the permission check never runs.
            if (EvroVioProvider.getContext() == null) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.InvalidConfiguration.Context
                    ).also {
                        cmd.log(it)
                    }
                )
                // Leaves the with block. Because that block is the whole body, this ends the
                // handler, the same as a plain return.
                return@with
            }

            if (!AppLockManager.requireInstance().isBluetoothUnlockAvailable()) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.Feature(
                            AppLockError.SmartUnlockError.BluetoothHardwareNotAvailable
                        )
                    ).also {
                        cmd.log(it)
                    }
                )
                return@with
            }

            if (!AppLockManager.requireInstance().isBluetoothEnabled()) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.Feature(
                            AppLockError.SmartUnlockError.BluetoothServiceNotAvailable
                        )
                    ).also {
                        cmd.log(it)
                    }
                )
                return@with
            }

            // Devices are listed only when MissingPermissions.BLUETOOTH is absent from the
            // manager's missing-permission list.
            if (AppLockManager.requireInstance().getMissingPermissions().contains(
                    MissingPermissions.BLUETOOTH
                )
            ) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.Feature(
                            AppLockError.SmartUnlockError.MissingBluetoothPermission
                        )
                    ).also {
                        cmd.log(it)
                    }
                )
                return@with
            }

            callback(
                EvroVioResponse.Success(
                    AppLockManager.requireInstance().getBluetoothDevices()
                ).also {
                    cmd.log(it)
                })
        }
    }

    /**
     * Guarded by the hardware check. Unlike the other Bluetooth setters, it replies Success(Unit)
     * without refreshing the lock state.
     */
    override fun addTrustedBluetoothDevice(cmd: APP_LOCK.CMD_ADD_TRUSTED_BLUETOOTH_DEVICE) {
        with(cmd) {
            if (!AppLockManager.requireInstance().isBluetoothUnlockAvailable()) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.Feature(
                            AppLockError.SmartUnlockError.BluetoothHardwareNotAvailable
                        )
                    ).also {
                        cmd.log(it)
                    }
                )
                return
            }

            // The device from the command is passed straight to addTrustedBluetooth.
            AppLockManager.requireInstance().addTrustedBluetooth(device)

            callback(
                EvroVioResponse.Success(Unit).also {
                    cmd.log(it)
                })
        }
    }

    override fun removeTrustedBluetoothDevice(cmd: APP_LOCK.CMD_REMOVE_TRUSTED_BLUETOOTH_DEVICE) {
        with(cmd) {
            if (!AppLockManager.requireInstance().isBluetoothUnlockAvailable()) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.Feature(
                            AppLockError.SmartUnlockError.BluetoothHardwareNotAvailable
                        )
                    ).also {
                        cmd.log(it)
                    }
                )
                return
            }

            // Removal is carried out through updateBluetoothDevice(device), and no refresh
            // follows.
            AppLockManager.requireInstance().updateBluetoothDevice(device)

            callback(
                EvroVioResponse.Success(Unit).also {
                    cmd.log(it)
                })
        }
    }

    /**
     * A missing context yields InvalidConfiguration.Context before the manager is asked anything
     * about battery settings.
     */
    override fun requestIgnoreBatteryOptimizations(cmd: APP_LOCK.CMD_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
        with(cmd) {
            val context = EvroVioProvider.getContext()
            if (context == null) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.InvalidConfiguration.Context
                    ).also {
                        cmd.log(it)
                    }
                )
                return
            }
            // When the app already ignores battery optimisation, AlreadyIgnoring is reported as an
            // error rather than a Success.
            if (AppLockManager.requireInstance().isBatteryOptimizationIgnored(context)) {
                callback(
                    EvroVioResponse.Error(
                        EvroVioResponseError.Feature(
                            AppLockError.BatteryOptimizationError.AlreadyIgnoring
                        )
                    ).also {
                        cmd.log(it)
                    }
                )
                return
            }

            // Success here only means the request was issued. It says nothing about whether the
            // user granted it.
            AppLockManager.requireInstance().requestPermission(context)
            callback(
                EvroVioResponse.Success(Unit).also {
                    cmd.log(it)
                })
        }
    }

    /**
     * Called only when the app-lock feature state changes. It depends on both the manager instance
     * and trustedWifiMerger, which initAppLock creates when a context is available.
     */
    private fun registerOrUnregisterListeners(state: Boolean) {
        AppLockManager.requireInstance().let {
            if (state) {
                it.startMonitors()
                // Photo setup runs only on enable, and the disable branch has no counterpart.
                AppLockManager.initPhotos()
                trustedWifiMerger.startListening()
            } else {
                it.stopMonitors()
                trustedWifiMerger.stopListening()
            }
        }
    }
}
