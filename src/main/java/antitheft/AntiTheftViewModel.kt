/*
 * Walks the user through anti-theft setup one step at a time: activation, device admin, a PIN or
 * (on Android 11+) a device lock, then the snap-photo camera source. updateUi inspects the current
 * state and fills the observable dialog fields for the first step still pending. onActivateClicked
 * reads the displayed title to decide which step the button acts on, so the titles set in updateUi
 * and the comparisons there must stay matched. Outcomes reach the view as single-use
 * AtConfigureEvent values on a LiveData queue, and the view calls refreshState after permission
 * changes to recompute the step.
 */
package antitheft

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.attrs.AppServices
import app.biometric.BiometricUtilsKt.canSkipAuth
import app.cards3.TextFormatter
import app.notifications.ProtectionStatusReport
import com.bd.android.shared.SharedUtils
import com.lantavia.applock.sdk.sphoto.PhotoManager
import com.lantavia.security.BDApplication
import com.lantavia.security.ec.AnalyticsTracker
import com.chilisecurity.security.R
import java.util.regex.Pattern
import app.applock.AppLockViewModelContract
import androidx.lifecycle.MutableLiveData
import fentarel.ConsumableEvent

/**
 * Drives the anti-theft setup dialog through observable fields and AtConfigureEvent actions. Action 3
 * carries an error string id, action 1 carries the saved PIN, and action 2 is posted when no setup
 * step remains.
 */
class AntiTheftViewModel(
    private val allowDeviceLockSetup: Boolean,
    private val allowSnapPhoto: Boolean,
    private var resourceProvider: TextFormatter
) : ViewModel(), AppLockViewModelContract {

    /**
     * Also serves as the step marker: onActivateClicked compares it with the device-lock and
     * snap-photo title strings.
     */
    private val titleText = ObservableField<String>()
    private val descriptionText = ObservableField<String>()
    private val buttonText = ObservableField<String>()
    private val snapDescription = ObservableField<String>()
    /**
     * Starts as an empty string so pinInput.get()!! in onActivateClicked has a value before
     * anything is typed; savePin reports an empty PIN as a missing field.
     */
    private val pinInput = ObservableField("")
    private val illustrationRes = ObservableInt(R.drawable.permission_illustration)
    private val pinButtonVisibility = ObservableInt(View.GONE)
    private val actionVisibility = ObservableInt(View.GONE)
    private val secondaryVisibility = ObservableInt(View.GONE)
    /**
     * Starts on, matching the "DEFAULT_ON" default reported in saveBiometricsSetting.
     */
    private val biometricsSwitch = ObservableBoolean(true)

    // the setup dialog's model: the PIN field shows with pinButtonVisibility, the second text and
    // "not now" with actionVisibility, the biometrics switch with secondaryVisibility
    override fun getTitleText() = titleText
    override fun getSubtitleText() = snapDescription
    override fun getDialogIllustration() = illustrationRes
    override fun getDescriptionText() = descriptionText
    override fun getPrimaryVisibility() = pinButtonVisibility
    override fun getSecondaryVisibility() = actionVisibility
    override fun getButtonText() = buttonText
    override fun getPasswordInput() = pinInput
    override fun getBiometricsEnabled() = biometricsSwitch
    override fun getBiometricVisibility() = secondaryVisibility
    override fun onPrimaryClick() = onActivateClicked()
    override fun onSecondaryClick() = onFinish()
    override fun refreshState(cameraPermissionDenied: Boolean) = updateUi(cameraPermissionDenied)

    /**
     * Filled through setValue, so postEvent, and every method that calls it, must run on the main
     * thread.
     */
    private val eventQueue = MutableLiveData<ConsumableEvent<AtConfigureEvent>>()

    val events: LiveData<ConsumableEvent<AtConfigureEvent>>
        get() = eventQueue as LiveData<ConsumableEvent<AtConfigureEvent>>

    private val keyguardManager =
        BDApplication.mInstance.applicationContext.getSystemService(
            Context.KEYGUARD_SERVICE
        ) as KeyguardManager

    /**
     * Evaluated once at construction, whereas updateUi queries isDeviceSecure afresh each time; a
     * lock set while this view model exists does not change this value.
     */
    private val needsDeviceLock =
        SDK_INT >= Build.VERSION_CODES.R && !keyguardManager.isDeviceSecure

    /**
     * Stores the switch value through the app-lock service's setWifiTrust and reports it as an
     * on/off setting.
     */
    private fun saveBiometricsSetting() {
        val useBiometrics = biometricsSwitch.get()
        AppServices.getAppLock().setWifiTrust(useBiometrics)
        AppServices.getAnalyticsTracker().trackSetting(
            "anti_theft",
            "dialog_anti_theft_use_biometrics",
            ProtectionStatusReport.boolToOnOff(useBiometrics),
            "DEFAULT_ON"
        )
    }

    /**
     * Checks run in this order: blank, length, digits only. For example "  " gives missing field,
     * "12" gives too short, "123456789" gives too long, "12a4" gives invalid chars, and "1234"
     * passes. Lengths count the untrimmed text, so " 123" passes the length check but fails the
     * digits check. Each error posts action 3 and returns without the closing action 0.
     */
    fun savePin(typedPass: String) {
        if (typedPass.isNotEmpty() && typedPass.trim { it <= ' ' }.isNotEmpty()) {
            if (typedPass.length < 4) {
                postEvent(action = 3, errorStringId = R.string.password_too_short)
                return
            } else if (typedPass.length > 8) {
                postEvent(action = 3, errorStringId = R.string.password_too_long)
                return
            } else if (!Pattern.compile("(?i)[0-9]+").matcher(typedPass).matches()) {
                postEvent(action = 3, errorStringId = R.string.password_invalid_chars)
                return
            }
            SharedUtils.setApplicationPIN(typedPass)
            postEvent(action = 1, resultText = typedPass)
            // The custom-PIN flag is recorded only on Android 11+, where updateUi uses it to skip
            // the PIN step.
            if (SDK_INT >= Build.VERSION_CODES.R) {
                AppServices.getSettings().setCustomPinSet(true)
            }
            // Recomputes the step right after storing the PIN. If no step remains, updateUi posts
            // action 2 before the action 0 below, so observers can see both events in that order.
            updateUi(false)

            // The analytics entry, the success toast and the configured flag are recorded only for
            // an activated app.
            if (SharedUtils.isActivated()) {
                AnalyticsTracker.getInstance().trackSetting(
                    "anti_theft",
                    "anti_theft_protect_settings_device",
                    "ON",
                    "OFF_no_pin_set"
                )
                SharedUtils.makeToast(
                    BDApplication.mInstance, resourceProvider.getString(
                        R.string.password_saved_success
                    ), false, false
                )
                AppServices.getSettings().setAntiTheftConfigured(true)
            }
        } else {
            postEvent(action = 3, errorStringId = R.string.password_field_missing)
            return
        }

        postEvent(action = 0)
    }

    fun onActivateClicked() {
        // Follows updateUi's step order: action 5 asks for activation and action 6 for device
        // admin.
        if (PermissionUtils.needsActivation()) {
            postEvent(action = 5)
            return
        }
        if (!PermissionUtils.isConfigured()) {
            if (!PermissionUtils.isDeviceAdminActive()) {
                postEvent(action = 6)
                return
            }
            if (SDK_INT < Build.VERSION_CODES.R && !SharedUtils.isActivated()) { // we can ask authentication on Android 11+
                val pin = pinInput.get()
                savePin(pin!!)
                saveBiometricsSetting()
                return
            }
        }
        // Only the device-lock step sets this title. Action 7 is sent only if the device had no
        // secure lock when the view model was created.
        if (titleText.get() == resourceProvider.getString(R.string.activate_device_lock_title) && needsDeviceLock) {
            postEvent(action = 7)
        } else if (!SharedUtils.isActivated() && !BDApplication.mInstance.skipPinSetup) {
            val pin = pinInput.get()
            savePin(pin!!)
            saveBiometricsSetting()
        } else {
            val photoManager = AppServices.getPhotoManager()
            // On the snap-photo step, a granted camera permission enables the device photo source
            // and ends with action 2; without it, action 4 is posted with requestPermission false.
            // A click on any other title posts nothing.
            if (titleText.get() == resourceProvider.getString(R.string.activate_snap_photo)) {
                if (photoManager.hasCameraPermission()) {
                    photoManager.setSourceEnabled(PhotoManager.PhotoSource.DEVICE, true)
                    postEvent(action = 2)
                } else {
                    postEvent(action = 4, requestPermission = false)
                }
            }
        }
    }

    /**
     * Resets the illustration, visibilities and button text to defaults, then fills the fields for
     * the first unmet step and returns.
     */
    fun updateUi(permissionJustGranted: Boolean) {
        val photoManager = AppServices.getPhotoManager()
        val cameraAvailable = photoManager.hasFrontCamera()
        val photoPermissionGranted = photoManager.hasCameraPermission()

        // Enables the device source only if the view reports a new grant and the permission is
        // actually present.
        if (permissionJustGranted && photoPermissionGranted) {
            photoManager.setSourceEnabled(PhotoManager.PhotoSource.DEVICE, true)
        }
        // Parsed as (enabled && granted) || no front camera, so a device without a front camera
        // counts as covered and never reaches the snap-photo step.
        val frontCameraAvailable =
            photoManager.isSourceEnabled(PhotoManager.PhotoSource.DEVICE) && photoPermissionGranted || !cameraAvailable

        illustrationRes.set(R.drawable.antitheft_illustration)
        pinButtonVisibility.set(View.GONE)
        actionVisibility.set(View.GONE)
        secondaryVisibility.set(View.GONE)
        buttonText.set(resourceProvider.getString(R.string.turn_on_text))

        if (PermissionUtils.needsActivation()) {
            titleText.set(resourceProvider.getString(R.string.activate_antitheft_title))
            descriptionText.set(resourceProvider.getString(R.string.at_turn_on))
            return
        }
        if (!PermissionUtils.isConfigured()) {
            if (!PermissionUtils.isDeviceAdminActive()) {
                titleText.set(resourceProvider.getString(R.string.at_grant_admin))
                descriptionText.set(
                    resourceProvider.formatOnePlaceholder(
                        R.string.antitheft_admin_privileges_descr,
                        "app_name_long", R.string.app_name_long
                    )
                )
                illustrationRes.set(R.drawable.permission_illustration)
                return
            }
            // Below Android 11 the PIN step appears during configuration, before device-lock and
            // snap-photo checks.
            if (!SharedUtils.isActivated() && SDK_INT < Build.VERSION_CODES.R) {
                illustrationRes.set(R.drawable.fingerprint_illustration)
                titleText.set(resourceProvider.getString(R.string.at_set_pin_title))
                buttonText.set(resourceProvider.getString(R.string.set_pin))
                descriptionText.set(
                    resourceProvider.formatOnePlaceholder(
                        R.string.antitheft_set_pin_descr,
                        "company_name", R.string.company_name
                    )
                )
                secondaryVisibility.set(if (canSkipAuth(BDApplication.mInstance)) View.VISIBLE else View.GONE)
                pinButtonVisibility.set(View.VISIBLE)
                return
            }
        }
        // Checks isDeviceSecure live, so a lock set in system settings moves the flow past this
        // step on the next refresh.
        if (SDK_INT >= Build.VERSION_CODES.R && !keyguardManager.isDeviceSecure &&
            allowDeviceLockSetup
        ) {
            illustrationRes.set(R.drawable.ill_setup_device_lock)
            titleText.set(resourceProvider.getString(R.string.activate_device_lock_title))
            buttonText.set(resourceProvider.getString(R.string.activate_device_lock_positive_button))
            snapDescription.set(resourceProvider.getString(R.string.activate_device_lock_desc_2))
            descriptionText.set(resourceProvider.getString(R.string.activate_device_lock_desc_1))
            actionVisibility.set(View.VISIBLE)
        } else if (!SharedUtils.isActivated() && !AppServices.getSettings().isCustomPinSet()) {
            illustrationRes.set(R.drawable.fingerprint_illustration)
            titleText.set(resourceProvider.getString(R.string.at_set_pin_title))
            buttonText.set(resourceProvider.getString(R.string.set_pin))
            descriptionText.set(
                resourceProvider.formatOnePlaceholder(
                    R.string.antitheft_set_pin_descr,
                    "company_name", R.string.company_name
                )
            )
            secondaryVisibility.set(if (canSkipAuth(BDApplication.mInstance)) View.VISIBLE else View.GONE)
            pinButtonVisibility.set(View.VISIBLE)
        } else if (!frontCameraAvailable && allowSnapPhoto) {
            // Recorded every time this step is displayed, including on repeated refreshes.
            AppServices.getSettings().markSnapPhotoPromptShown()
            illustrationRes.set(R.drawable.snapshot_illustration)
            titleText.set(resourceProvider.getString(R.string.activate_snap_photo))
            val snapDescriptionText = resourceProvider.formatTwoPlaceholders(
                R.string.snap_photo_description, "app_name_long", R.string.app_name_long,
                "company_name", R.string.company_name
            )
            descriptionText.set(resourceProvider.getString(R.string.snap_photo_subtitle))
            snapDescription.set(snapDescriptionText)
            actionVisibility.set(View.VISIBLE)
        } else {
            // No step remains. Because savePin and refreshState both call updateUi, action 2 can
            // come from either path.
            postEvent(2)
        }
    }

    /**
     * Unused fields default to 0, false and an empty string, so observers read only the fields
     * that belong to the action.
     */
    private fun postEvent(action: Int, errorStringId: Int = 0, requestPermission: Boolean = false, resultText: String = "") {
        eventQueue.setValue(
            ConsumableEvent(AtConfigureEvent(action, errorStringId, requestPermission, resultText))
        )
    }

    class ViewModelFactory(
        private val allowDeviceLockSetup: Boolean,
        private val allowSnapPhoto: Boolean,
        private val resourceProvider: TextFormatter
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Builds an AntiTheftViewModel whatever modelClass asks for, so this factory should be
         * used only to request that class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AntiTheftViewModel(
                allowDeviceLockSetup,
                allowSnapPhoto,
                resourceProvider
            ) as T
        }
    }

    /**
     * Bound to the secondary click; it posts action 2 without saving a PIN, biometrics choice or
     * photo setting.
     */
    fun onFinish() {
        postEvent(2)
    }

}
