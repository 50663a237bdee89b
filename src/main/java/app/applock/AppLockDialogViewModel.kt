/*
 * Drives the app lock setup dialog as a sequence of steps: usage access, accessibility, overlay
 * permission, a numeric PIN, then the front-camera snap photo feature. refreshState resets the
 * observable fields that the layout binds to and fills them in for the first requirement that is
 * not yet met. onPrimaryClick checks the same requirements in the same order and posts the
 * matching action event. Events reach the hosting dialog through a LiveData of one-shot
 * ConsumableEvent wrappers. The dialog calls refreshState again each time it resumes, so the shown
 * step follows changes made in system settings.
 */
package app.applock

import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import antitheft.PermissionStates
import app.attrs.AppServices
import app.biometric.BiometricUtilsKt
import app.cards3.TextFormatter
import app.notifications.ProtectionStatusReport
import com.bd.android.shared.SharedUtils
import com.lantavia.applock.sdk.sphoto.PhotoManager
import com.lantavia.security.BDApplication
import com.chilisecurity.security.R
import livedata.EventLiveData
import fentarel.ConsumableEvent
import java.util.regex.Pattern

class AppLockDialogViewModel(private val resProvider: TextFormatter) : ViewModel(), AppLockViewModelContract {
    private val titleText = ObservableField<String>()
    private val descriptionText = ObservableField<String>()
    private val snapPhotoDescription = ObservableField<String>()
    private val buttonText = ObservableField<String>()
    /**
     * Starts as an empty string. onPrimaryClick reads it with !!, and setPassword rejects it as a
     * missing password.
     */
    private val passwordInput = ObservableField("")
    /**
     * Each refreshState call resets this to the permission illustration before picking a step, so
     * only the PIN and snap photo steps show other icons.
     */
    private val iconResId = ObservableInt(R.drawable.permission_illustration)

    /**
     * All three start hidden. Only the PIN step shows the primary and biometric views, and only
     * the snap photo step shows the secondary view.
     */
    private val primaryVisibility = ObservableInt(View.GONE)
    private val secondaryVisibility = ObservableInt(View.GONE)
    private val biometricVisibility = ObservableInt(View.GONE)

    /**
     * Starts checked, which matches the "DEFAULT_ON" default label sent with the analytics event
     * in saveBiometricsSetting.
     */
    private val biometricsEnabled = ObservableBoolean(true)

    private val events = EventLiveData<ConsumableEvent<ConfigureEvent>>()

    init {
        // Runs once at creation with no camera denial. The fragment calls it again in onResume.
        refreshState(false)
    }

    override fun getTitleText() = titleText
    override fun getSubtitleText() = snapPhotoDescription
    override fun getDialogIllustration() = iconResId
    override fun getDescriptionText() = descriptionText
    override fun getPrimaryVisibility() = primaryVisibility
    override fun getSecondaryVisibility(): ObservableInt = secondaryVisibility
    override fun getButtonText() = buttonText
    override fun getPasswordInput() = passwordInput
    override fun getBiometricsEnabled() = biometricsEnabled
    override fun getBiometricVisibility() = biometricVisibility

    /**
     * Passes the current checkbox value to the app lock's setWifiTrust and reports it as ON or
     * OFF. It is called only right after setPassword on the PIN step.
     */
    private fun saveBiometricsSetting() {
        val biometricsEnabled = biometricsEnabled.get()
        AppServices.getAppLock().setWifiTrust(biometricsEnabled)
        AppServices.getAnalytics().trackEvent(
                "app_lock",
                "dialog_app_lock_use_biometrics",
                ProtectionStatusReport.boolToOnOff(biometricsEnabled),
                "DEFAULT_ON")
    }

    /**
     * Validates in a fixed order, and each failure posts action 3 with its own message and stops.
     * The order is: blank or whitespace-only, then length, then digits only. For example, "  "
     * reports a missing password, "123" is too short, and "12a4" passes the length check but fails
     * the digit check.
     */
    fun setPassword(typedPass: String) {
        if (typedPass.isEmpty() || typedPass.trim().isEmpty()) {
            postEvent(3, R.string.password_field_missing, false, "")
            return
        }


        if (typedPass.length < MIN_CHARACTERS) {
            postEvent(3, R.string.password_too_short, false, "")
            return
        } else if (typedPass.length > MAX_CHARACTERS) {
            postEvent(3, R.string.password_too_long, false, "")
            return
        }

        // With matches(), the whole string must be digits. So with the 4 to 8 length bounds,
        // "0000" through "99999999" are accepted, and the (?i) flag has no effect on digits.
        val pattern = Pattern.compile("(?i)[0-9]+")
        val matcher = pattern.matcher(typedPass)
        if (!matcher.matches()) {
            postEvent(3, R.string.password_invalid_chars, false, "")
            return
        }

        //Call SDK implementation of setPassword
        SharedUtils.setApplicationPIN(typedPass)
        // Action 1 makes the dialog send the typed PIN. It is posted before the state is refreshed
        // and before the keyboard is hidden.
        postEvent(1, 0, false, typedPass)

        refreshState(false)
        // Only on Android 11 or later, and only when PermissionStates.canUseFeature() holds, is
        // the setting to skip the permission request turned on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && PermissionStates.canUseFeature()) {
            AppServices.getAppSettings().setSkipPermissionRequest(true)
        }

        if (SharedUtils.isActivated()) {
            SharedUtils.makeToast(BDApplication.mInstance, resProvider.getString(R.string.password_saved_success), false, false)
        }

        // The keyboard is hidden last, after the PIN is stored and the step texts are refreshed.
        postEvent(0, 0, false, "")
    }

    /**
     * Walks the same requirement order as refreshState and stops at the first missing one. For
     * example, without usage access it posts action 4 and never reaches the PIN check, even if the
     * overlay permission is also missing.
     */
    override fun onPrimaryClick() {

        val appLock = AppServices.getAppLock()
        if (!appLock.hasPermissions()) {
            postEvent(4, 0, false, "")
            return
        }

        if (appLock.needsAccessibility()) {
            postEvent(5, 0, false, "")
            return
        }

        if (!appLock.canDrawOverlays()) {
            postEvent(6, 0, false, "")
            return
        }

        // On the PIN step, the typed PIN is validated and stored. The biometrics choice and the
        // protection status are then saved even when validation failed and an error was posted.
        if (!SharedUtils.isActivated()) {
            setPassword(passwordInput.get()!!)
            saveBiometricsSetting()
            ProtectionStatusReport.reportAppLock()
            return
        }

        // This is reached only after a PIN is set. With camera permission it turns on photo
        // notifications and closes the dialog. Without it, action 7 starts the permission request
        // flow.
        with(AppServices.getPhotoManager()) {
            if (hasCameraPermission()) {
                // The analytics event is sent only when APPLOCK capture was not already enabled.
                if (!canCapture(PhotoManager.PhotoSource.APPLOCK)) {
                    AppServices.getAnalytics().trackEvent(
                            "app_lock",
                            "applock_snap_photo",
                            "ON",
                            "OFF")
                }
                setNotifyEnabled(true)
                postEvent(2, 0, false, "")
            } else {
                postEvent(7, 0, false, "")
            }
        }

    }

    /**
     * The secondary button, shown only on the snap photo step, closes the dialog without enabling
     * the feature.
     */
    override fun onSecondaryClick() {
        postEvent(2, 0, false, "")
    }

    /**
     * Resets the icon, button text and visibilities, then fills in the texts for the first unmet
     * requirement. The title, description and subtitle are not reset, so the no-front-camera
     * return keeps whatever they held before.
     */
    override fun refreshState(cameraPermissionDenied: Boolean) {
        val appLock = AppServices.getAppLock()

        iconResId.set(R.drawable.permission_illustration)
        primaryVisibility.set(View.GONE)
        buttonText.set(resProvider.getString(R.string.turn_on_text))
        secondaryVisibility.set(View.GONE)
        biometricVisibility.set(View.GONE)

        if (!appLock.hasPermissions()) {
            titleText.set(resProvider.getString(R.string.applock_perm_usage_access_title))
            descriptionText.set(resProvider.formatOnePlaceholder(R.string.applock_usage_access_description, "app_name_long", R.string.app_name_long))
            return
        }

        if (appLock.needsAccessibility()) {
            titleText.set(resProvider.getString(R.string.accessibility_access_title))
            descriptionText.set(resProvider.formatOnePlaceholder(R.string.websec_accessibility_access_descr, "app_name_long", R.string.app_name_long))
            return
        }

        if (!appLock.canDrawOverlays()) {
            titleText.set(resProvider.getString(R.string.permit_draw_title))
            descriptionText.set(resProvider.formatOnePlaceholder(R.string.permit_draw_content, "app_name_long", R.string.app_name_long))
            return
        }

        if (!SharedUtils.isActivated()) {
            iconResId.set(R.drawable.fingerprint_illustration)
            titleText.set(resProvider.getString(R.string.al_set_pin_title))
            buttonText.set(resProvider.getString(R.string.set_pin))
            descriptionText.set(resProvider.formatOnePlaceholder(R.string.al_setup_pin_info, "company_name", R.string.company_name))
            // The biometrics checkbox appears only when BiometricUtilsKt.canSkipAuth allows it for
            // the application.
            biometricVisibility.set(if (BiometricUtilsKt.canSkipAuth(BDApplication.mInstance)) View.VISIBLE else View.GONE)
            primaryVisibility.set(View.VISIBLE)
            return
        }

        if (!AppServices.getPhotoManager().hasFrontCamera()) {
            return
        }

        with(AppServices.getPhotoManager()) {
            val hasPermission = hasCameraPermission()
            // The dialog passes true here after the user denied the camera and was sent to
            // settings. If the permission is now granted, photo notifications are turned on and
            // the dialog closes.
            if (cameraPermissionDenied && hasPermission) {
                setNotifyEnabled(true)
                postEvent(2, 0, false, "")
            }

            // Records that this dialog reached the camera step, whichever way the step then goes.
            AppServices.getAppSettings().isAppLockPermissionShown = true
            // When APPLOCK capture is already possible and the permission is held, there is
            // nothing left to ask, so the dialog closes.
            if (canCapture(PhotoManager.PhotoSource.APPLOCK) && hasPermission) {
                //dismiss dialog since feature is already enabled
                postEvent(2, 0, false, "")
            } else {
                iconResId.set(R.drawable.snapshot_illustration)
                titleText.set(resProvider.getString(R.string.activate_snap_photo))
                // This local titleText hides the field of the same name. It holds the
                // two-placeholder description, which is placed in the subtitle, while
                // descriptionText gets the shorter subtitle string.
                val titleText = resProvider.formatTwoPlaceholders(R.string.snap_photo_description, "app_name_long", R.string.app_name_long, "company_name", R.string.company_name)

                descriptionText.set(resProvider.getString(R.string.snap_photo_subtitle))
                snapPhotoDescription.set(titleText)
                secondaryVisibility.set(View.VISIBLE)
            }
        }
    }

    // action: 0 hide keyboard, 1 pin set, 2 close dialog, 3 show error, 4 usage access,
    // 5 accessibility, 6 overlay, 7 camera permission
    private fun postEvent(action: Int, errorStringId: Int, requestPermission: Boolean, typedPass: String) {
        // The ConsumableEvent wrapper lets the dialog act on each event once, even when LiveData
        // redelivers the last value to a new observer. Every call in this class passes
        // requestPermission as false.
        events.post(ConsumableEvent(ConfigureEvent(action, errorStringId, requestPermission, typedPass)))
    }

    fun getEvents(): LiveData<ConsumableEvent<ConfigureEvent>> {
        return events
    }

    companion object {
        /**
         * Both bounds are inclusive. A length of 4 or 8 passes, and 3 or 9 is rejected.
         */
        private const val MAX_CHARACTERS = 8
        private const val MIN_CHARACTERS = 4
    }

    /**
     * Returns a new AppLockDialogViewModel for any requested class, so it must be used only to
     * obtain that type.
     */
    class Factory(private val resProvider: TextFormatter) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AppLockDialogViewModel(resProvider) as T
        }
    }
}
