/*
 * Hosts the app lock setup dialog and carries out the action events posted by its view model.
 * handleEvent maps each event code to a UI step: hiding the keyboard, sending the PIN, showing an
 * error, closing, or opening a settings screen or permission request. Settings screens are
 * launched with request codes, and onActivityResult uses those codes to report protection status
 * on return. onResume then has the view model re-evaluate the step, passing along whether the
 * camera was denied. The camera flow can show a rationale dialog that targets this fragment and
 * whose result triggers the real permission request. Closing notifies the target fragment before
 * dismissing.
 */
package app.applock

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.attrs.AppServices
import app.cards3.ResourceTextFormatter
import app.dashboard2.PermissionDialog
import app.notifications.ProtectionStatusReport
import app.ui.binding.IntroDialogBinding
import com.bd.android.connect.login.ConnectLoginHelper
import com.bd.android.shared.SharedUtils
import com.bd.android.shared.accessibility.BdAccessibilityService
import com.lantavia.applock.sdk.sphoto.PhotoManager
import com.lantavia.security.AppConfig
import com.lantavia.security.BDApplication
import com.lantavia.security.FeatureUtils
import com.lantavia.security.ec.AnalyticsTracker
import connectivity.ConnectivityMonitor
import com.chilisecurity.security.R
import com.google.android.material.textfield.TextInputLayout
import androidx.lifecycle.Observer
import common.Preconditions
import com.squareup.phrase.Phrase
import fentarel.ConsumableEvent

/**
 * This class represents the dialog shown when activating app lock. Asks for user pin, usage stats, accessibility, overlay
 * and camera permission.
 */

class AppLockPermissionDialog : DialogFragment() {
    /**
     * Marks that the rationale dialog was shown during the current request. It stops
     * onRequestPermissionsResult from showing a second, descriptive dialog for the same denial.
     */
    private var cameraRationaleShown: Boolean = false
    /**
     * Set when the camera was denied without a rationale and the descriptive dialog was shown.
     * onResume passes it to refreshState, so a permission later granted in settings closes the
     * dialog.
     */
    private var cameraPermissionDenied: Boolean = false

    private lateinit var viewModel: AppLockViewModelContract

    private lateinit var dialogView: View
    private var binding: IntroDialogBinding? = null

    private val eventObserver = Observer<ConsumableEvent<ConfigureEvent>> { consumableEvent -> handleEvent(consumableEvent) }

    /**
     * Starts ConnectivityMonitor only when the network usage setting is on and usage access is now
     * granted. It is called after returning from the usage access screen.
     */
    private fun registerNetworkUsageReceiver() {
        if (AppServices.getAppSettings().isNetworkUsageReceiverEnabled && AppServices.getAppLock().hasPermissions()) {
            ConnectivityMonitor.start(BDApplication.mInstance)
        }
    }

    /**
     * Tells the target fragment, if one is set, that setup finished, using TARGET_REQ and result
     * code 0, then dismisses the dialog.
     */
    private fun finishWithResult() {
        targetFragment?.onActivityResult(TARGET_REQ, 0, null)
        dialog?.dismiss()
    }

    private fun hideKeyboard() {
        // dialogView is assigned in onCreateView, so this works only after the view exists.
        val windowToken = dialogView.rootView.windowToken
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun handleEvent(consumableEvent: ConsumableEvent<ConfigureEvent>) {
        // A LiveData observer can receive the same wrapper again, for example after the view is
        // recreated. Already-consumed events are skipped so that no action runs twice.
        if (consumableEvent.isConsumed) {
            return
        }

        val event = consumableEvent.consume()
        when (event.getAction()) {
            0 -> hideKeyboard()
            1 -> showInfoMessage(event.getTypedPass())
            2 -> finishWithResult()
            3 -> showError(event.getErrorStringId())
            4 -> requestUsageAccess()
            5 -> openAccessibilitySettings()
            6 -> requestOverlayPermission()
            7 -> requestCameraPermission(event.isRequestPermission())
        }
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {

        // The keyboard's Done action or an Enter key press acts like tapping the primary button.
        if ((EditorInfo.IME_ACTION_DONE == actionId || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
            viewModel.onPrimaryClick()
            return true
        }

        return false
    }

    private fun requestOverlayPermission() {
        val context = requireContext()
        // The package URI opens this app's own overlay permission page. FLAG_ACTIVITY_NO_HISTORY
        // keeps that screen out of the back stack once the user leaves it.
        val uri = Uri.parse("package:" + context!!.packageName)
        val intentSystemOverlayToFront = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
        intentSystemOverlayToFront.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

        startActivityForResult(intentSystemOverlayToFront, OVERLAY_REQUEST_CODE)
    }

    private fun requestCameraPermission(requestPermission: Boolean) {
        // On the first call from the view model, requestPermission is false. If the system advises
        // a rationale, the rationale dialog is shown with CAMERA_REQUEST_CODE, and its RESULT_OK
        // comes back through onActivityResult, which calls this again with true to make the real
        // request.
        if (!requestPermission && shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
            PermissionDialog.showWithTarget(parentFragmentManager, R.string.perm_camera_content, 0, false, CAMERA_REQUEST_CODE, this)
            cameraRationaleShown = true
        } else {
            requestPermissions(arrayOf(android.Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
        }
    }

    private fun showInfoMessage(typedPass: String) {
        val context = requireContext()
        val fullConnectAppId = AppConfig.fullConnectAppId
        // The Connect app id is used both as the target id and to build the login parameters for
        // the asynchronous PIN upload.
        SharedUtils.sendAppPinAsync(context, typedPass, fullConnectAppId, ConnectLoginHelper.buildLoginParams(fullConnectAppId))
    }

    private fun requestUsageAccess() {
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        @Suppress("DEPRECATION")
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

        startActivityForResult(intent, USAGE_STATS_REQUEST_CODE)

        val context = requireContext()
        // The toast names the app so the user knows which entry to enable in the usage access
        // list.
        val message = Phrase.from(context, R.string.enable_system_feature_toast).put("app_name_long", getString(R.string.app_name_long)).format()
        SharedUtils.showToastOnUIThread(context, message.toString(), true, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch matches one request code from the companion object. Returning from settings
        // does not check the result code, because onResume re-evaluates the real permission state
        // anyway.
        when (requestCode) {
            ACCESSIBILITY_REQUEST_CODE -> {
                val context = requireContext()
                if (BdAccessibilityService.isAccessibilitySettingsOn(context)) {
                    ProtectionStatusReport.reportAppLock()
                    AppServices.getAppSettings().isAccessibilityEnabled = true
                    val context = getContext()
                    if (context != null) {
                        Preconditions.cancelNotification(1002, context)
                    }
                }
            }
            USAGE_STATS_REQUEST_CODE                  -> {
                ProtectionStatusReport.reportAppLock()
                registerNetworkUsageReceiver()
            }
            OVERLAY_REQUEST_CODE                      -> ProtectionStatusReport.reportAppLock()
            // Here CAMERA_REQUEST_CODE is the rationale dialog's result, not the system permission
            // result. Only RESULT_OK moves on to the actual request.
            CAMERA_REQUEST_CODE                       -> if (resultCode == Activity.RESULT_OK) {
                requestCameraPermission(true)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The view model is scoped to this fragment, so it survives configuration changes along
        // with the password and event state it holds.
        viewModel = ViewModelProvider(this, AppLockDialogViewModel.Factory(ResourceTextFormatter())).get(AppLockDialogViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is cleared in onDestroyView, so getBinding throws outside the view's lifetime.
        binding = IntroDialogBinding.inflate(inflater, container, false)

        // this will bind your ViewModel with all the defined data bindings and layout
        getBinding().setDialogModel(viewModel)

        (viewModel as AppLockDialogViewModel).getEvents().observe(viewLifecycleOwner, eventObserver)
        // The events are observed with viewLifecycleOwner, so the observer is removed when the
        // view is destroyed. The view model is cast because getEvents is not part of the contract.
        dialogView = getBinding().root

        getBinding().commonIntro?.setPinNumber?.setOnEditorActionListener { textView, actionId, event -> onEditorAction(textView, actionId, event) }

        return dialogView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null //release view
    }

    override fun onResume() {
        super.onResume()
        // This runs on first display and after every return from a settings screen or permission
        // prompt, so the shown step always matches the current permissions.
        viewModel.refreshState(cameraPermissionDenied)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_REQUEST_CODE && permissions.isNotEmpty() && grantResults.isNotEmpty()) {
            // A denial while the system no longer advises a rationale means requests will not show
            // a prompt. The descriptive dialog is offered only if no rationale was shown in this
            // round.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissions[0])) {
                if (!cameraRationaleShown) {
                    PermissionDialog.showWithTarget(parentFragmentManager, R.string.perm_camera_descriptive_content, R.string.perm_camera_toast, true, CAMERA_REQUEST_CODE, this)
                    cameraPermissionDenied = true
                }
                // The flag is cleared after every such denial, so the next request starts fresh.
                cameraRationaleShown = false
            }
            // A grant enables photo notifications and closes the dialog. The analytics label is
            // the prior capture state followed by "_no_permissions", for example
            // "OFF_no_permissions".
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsTracker.getInstance().trackEvent(
                        "app_lock",
                        "applock_snap_photo",
                        "ON",
                        ProtectionStatusReport.boolToOnOff(AppServices.getPhotoManager().canCapture(PhotoManager.PhotoSource.APPLOCK)) + "_no_permissions")
                AppServices.getPhotoManager().setNotifyEnabled(true)
                finishWithResult()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        //Hide title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    private fun getBinding(): IntroDialogBinding {
        return binding!!
    }

    private fun showError(errorStringId: Int) {
        // If the included intro layout or its TextInputLayout is absent, the error is not shown.
        val layout: TextInputLayout? = getBinding().commonIntro?.til
        layout?.error = getString(errorStringId)
    }


    private fun openAccessibilitySettings() {
        FeatureUtils.openAccessibilitySettingsForResult(this, ACCESSIBILITY_REQUEST_CODE)
    }

    companion object {
        /**
         * These codes route results in onActivityResult. CAMERA_REQUEST_CODE is shared by the
         * rationale dialog result and the system permission request.
         */
        private const val ACCESSIBILITY_REQUEST_CODE = 1234
        private const val OVERLAY_REQUEST_CODE = 2345
        private const val USAGE_STATS_REQUEST_CODE = 3456
        private const val CAMERA_REQUEST_CODE = 4444
        /**
         * TARGET_REQ is the request code sent to the target fragment when the dialog finishes.
         */
        private const val TARGET_REQ = 5674
    }
}
